/*
 * Receives the metadata browse started by TransferSequence.connectDevice and carries the flow on.
 * Metadata goes to the target check together with a new TargetHandler, and a SOAP status ends the
 * sequence with a mapped error. startTransferWithInfo, reached through TargetHandler or
 * RecorderStreamingCallback, works out how to get any missing title, path or URL before
 * TransferData goes back to the sequence. All state lives in the shared TransferSequence and is
 * read and written through its static accessors.
 */
package com.draratro.tvsideview.ui.sequence;

import app.didl.BrowseCallbacks;

import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.telvalin.transferprogress.TransferData;

import java.util.ArrayList;

/**
 * メタデータの取得結果を受け取るコールバック
 */
public class TransferCallback implements BrowseCallbacks.MetadataCallback {

    final TransferSequence sequence;

    TransferCallback(TransferSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public void onMetadata(BrowseMetadataInfo result) {
        // The TV-feature check becomes the restricted-mode argument that switches
        // checkTransferTarget between its branches.
        boolean isRestrictedMode = AndroidCompatUtil.isTvFeatureAvailable(TransferSequence.getActivity(sequence));
        TransferSequence.runCheckTransferTarget(sequence, result, isRestrictedMode, new TargetHandler(this, result));
    }

    @Override
    public void onMetadataList(ArrayList<BrowseMetadataInfo> list) {}

    @Override
    public void onStatus(SoapStatus status) {
        // If the activity is gone or closing, the status is dropped: the dialog is not dismissed
        // and the listener is not told.
        if (TransferSequence.getActivity(sequence) == null || TransferSequence.getActivity(sequence).isFinishing()
                || TransferSequence.getActivity(sequence).isDestroyed()) {
            return;
        }

        TransferSequence.runDismissProgressDialog(sequence);
        TransferSequence.runNotifyResult(sequence, StreamingResult.getStreamingResultFromSoapStatus(status));
    }

    private void startTransferWithInfo(BrowseMetadataInfo info, boolean isRestrictedMode) {
        TransferData data;
        // Chooses by which values are already known. With title, path and URL all set,
        // TransferData is built at once. With title and path but no URL, the program detail is
        // queried for the URL. A missing title or path queries the recorded title info first. The
        // boolean argument ends up as the flag set on TransferData.
        if (TransferSequence.getTitle(sequence) != null && TransferSequence.getMediaPath(sequence) != null
                && TransferSequence.getMediaUrl(sequence) != null) {
            TransferSequence.runDismissProgressDialog(sequence);
            data = new TransferData(info, TransferSequence.getTitle(sequence), TransferSequence.getMediaPath(sequence),
                    TransferSequence.getMediaUrl(sequence), TransferSequence.getPort(sequence));
            TransferSequence.runSendTransferData(sequence, data, isRestrictedMode);
        } else if (TransferSequence.getTitle(sequence) != null && TransferSequence.getMediaPath(sequence) != null) {
            if (TransferSequence.getMediaUrl(sequence) == null) {
                TransferSequence.runQueryStreamingTransfer(sequence, info, isRestrictedMode);
            } else {
                TransferSequence.getTag();
                TransferSequence.runDismissProgressDialog(sequence);
                TransferSequence.runNotifyResult(sequence, StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN);
            }
        } else {
            TransferSequence.runQueryRecordingTransfer(sequence, info, isRestrictedMode);
        }
    }

    /**
     * Lets TargetHandler and RecorderStreamingCallback reach the private transfer step.
     */
    static void runStartTransferWithInfo(TransferCallback callback, BrowseMetadataInfo info, boolean isRestrictedMode) {
        callback.startTransferWithInfo(info, isRestrictedMode);
    }
}
