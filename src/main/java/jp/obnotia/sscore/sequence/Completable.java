/*
 * Receives a Result when a step or a whole Sequencer run finishes.
 */
package jp.obnotia.sscore.sequence;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Result;

public interface Completable {
    void onComplete(@NonNull Result result);
}
