package jp.obnotia.sscore.sequence;

import androidx.annotation.NonNull;

/**
 * A step of a {@link Sequencer} run after a failure: receives the error of the step before.
 */
public interface CatchHandler {
    void run(@NonNull Object error, @NonNull Completable completable);
}
