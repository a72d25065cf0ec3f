/*
 * Acts on the outcome of TransferSequence's target check. A chosen URL either passes first through
 * a record request on newer recorders or goes straight into TransferCallback's transfer step. No
 * target, or a declined choice, closes the progress dialog and ends the sequence with an error or
 * a cancellation. RecorderStreamingCallback reads both package-private fields, so it shares this
 * handler's TransferCallback and fetched metadata.
 */
package com.draratro.tvsideview.ui.sequence;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

/**
 *  転送先の機器が有効かどうかを処理するクラス
 */
public class TargetHandler implements TransferSequence.TargetListener {

    final TransferCallback callback;
    final BrowseMetadataInfo info;

    TargetHandler(TransferCallback callback, BrowseMetadataInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void onTargetSelected(String url, boolean isUseTranscoder) {
        TransferSequence.getTag();
        // Reads the device record that checkAndTransfer stored, so that step must have run first.
        // For BDR10G-or-later types the transfer does not start here; it waits for
        // RecorderStreamingCallback instead.
        if (DeviceType.isBDR10GorLater(TransferSequence.getDeviceRecord(callback.sequence).getDeviceType())) {
            XsrsRecorderClient client = XsrsRecorderClient.getInstance();
            FragmentActivity activity = TransferSequence.getActivity(callback.sequence);
            String deviceId = TransferSequence.getDeviceId(callback.sequence);
            String programId = TransferSequence.getProgramId(callback.sequence);
            client.recordNowWithSpec(activity, deviceId, programId, url, new RecorderStreamingCallback(this, isUseTranscoder));
            return;
        }

        TransferCallback.runStartTransferWithInfo(callback, info, isUseTranscoder);
    }

    @Override
    public void onNoTarget() {
        TransferSequence.getTag();
        TransferSequence.runDismissProgressDialog(callback.sequence);
        TransferSequence.runNotifyResult(callback.sequence, StreamingResult.CAN_NOT_TRANSFER_NO_TARGET_RES);
    }

    @Override
    public void onCancel() {
        TransferSequence.getTag();
        TransferSequence.runDismissProgressDialog(callback.sequence);
        TransferSequence.runNotifyCancelled(callback.sequence);
    }
}
