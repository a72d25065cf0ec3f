/*
 * Receives a sequence's outcome: successful completion or cancellation.
 */
package com.draratro.tvsideview.ui.sequence;

public interface SequenceListener {


    void onSuccess();

    /**
     * キャンセルされた場合の処理
     */
    void onCanceled();
}
