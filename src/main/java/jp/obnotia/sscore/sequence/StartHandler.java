package jp.obnotia.sscore.sequence;

import androidx.annotation.NonNull;

/**
 * The first step of a {@link Sequencer}: does its work and reports its result to the completable.
 */
public interface StartHandler {
    void run(@NonNull Completable completable);
}
