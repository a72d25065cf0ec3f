/*
 * Receives the recorder's reply to the record request that TargetHandler makes for newer
 * recorders, and decides whether the transfer goes on. The two listed streaming results, or a
 * not-supported reply, resume the normal transfer path through TransferCallback with the stored
 * flag. Every other result closes the progress dialog and is reported as the outcome.
 */
package com.draratro.tvsideview.ui.sequence;

import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;

import java.util.Objects;

/**
 * レコーダからのストリーミング結果を受け取るコールバック
 */
class RecorderStreamingCallback implements XsrsRecorderClient.StreamingListener {

    private final TargetHandler targetHandler;

    /**
     * The isUseTranscoder value from TargetHandler.onTargetSelected, handed on unchanged when the
     * transfer resumes.
     */
    private final boolean flag;

    RecorderStreamingCallback(TargetHandler targetHandler, boolean flag) {
        this.targetHandler = targetHandler;
        this.flag = flag;
    }

    @Override
    public void onResult(StreamingResult streamingResult) {
        TransferSequence.getTag();
        Objects.toString(streamingResult);

        // DLNA制限・録画中以外はエラーとして通知し、それ以外は転送を続ける
        if (streamingResult != StreamingResult.CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF
                && streamingResult != StreamingResult.CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING) {
            TransferSequence.runDismissProgressDialog(targetHandler.callback.sequence);
            TransferSequence.runNotifyResult(targetHandler.callback.sequence, streamingResult);
            return;
        }
        onNotSupported();
    }

    @Override
    public void onNotSupported() {
        TransferSequence.getTag();
        TransferCallback.runStartTransferWithInfo(targetHandler.callback, targetHandler.info, flag);
    }
}
