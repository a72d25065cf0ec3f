package jp.obnotia.sscore.sequence;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

/**
 * A step of a {@link Sequencer} run after a success: receives the data of the step before.
 */
public interface ThenHandler {
    void run(@NonNull Optional data, @NonNull Completable completable);
}
