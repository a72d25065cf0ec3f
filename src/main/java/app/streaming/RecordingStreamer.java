/*
 * Handles the metadata reply for a recorder's item and the streaming results that follow.
 * onMetadata either asks the XSRS recorder to record the item's URL, with StreamingCallback
 * relaying its reply, or waits for the recorder support manager to unlock before calling
 * startStreamingOrFail. startStreamingOrFail checks the activity and the player cache, then starts
 * browsing on the renderer. onStreamingResult maps each failure to a message and cancels through
 * the launcher's player callback on every path. All state is read from the shared
 * RecordingStreamLauncher.
 */
package app.streaming;

import android.content.Context;

import browse.MetadataListener;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.util.MessageUtils;

/**
 * This listener is invoked upon the retrieval of the metadata for an item, so that we can
 * retrieve e.g. the streaming URLs and then start streaming.
 */
class RecordingStreamer implements MetadataListener {

    /**
     * The launcher whose activity, device record, player and callbacks every method here reads.
     * ConfirmDialogListener and StreamingCallback reach it through this field.
     */
    final RecordingStreamLauncher launcher;

    RecordingStreamer(RecordingStreamLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onMetadata(BrowseMetadataInfo info, String contentId, int streamIndex) {
        // BDR 10G and later recorders
        if (DeviceType.isBDR10GorLater(launcher.mDeviceRecord.getDeviceType())) {
            // Pick the URL matching the item's HD resource type
            String url = null;

            // MPEG2 with or without AVC takes the 1080i MPEG2 URL, AVC alone takes the 1080i AVC
            // URL, and any other resource type falls back to 720p.
            switch (info.getHdResourceInfo()) {
            case MPEG2_AND_AVC:
            case MPEG2:
                url = info.getUrlFor(ResolutionType.res_1080i_mpeg2);
                break;
            case AVC:
                url = info.getUrlFor(ResolutionType.res_1080i_avc);
                break;
            default:
                url = info.getUrlFor(ResolutionType.res_720p);
                break;
            }

            // The recorder's reply goes to StreamingCallback. It forwards a result to
            // onStreamingResult; on a not-supported reply it waits for the recorder support
            // manager, as the else branch does.
            XsrsRecorderClient recorder = XsrsRecorderClient.getInstance();
            recorder.recordNow(launcher.mActivity, launcher.mDeviceId,
                    launcher.mServerIdentifier, url, new StreamingCallback(this, info,
                    contentId, streamIndex));

        } else {
            // initialize runs only when the manager has no context yet, using the application
            // context. whenUnlocked then defers startStreamingOrFail until
            // RecordingFinishHandler's onFinish.
            if (!RecorderSupportManager.getInstance().hasContext()) {
                Context context = launcher.mActivity.getApplicationContext();
                RecorderSupportManager.getInstance().initialize(context);
            }
            RecorderSupportManager.getInstance()
                    .whenUnlocked(new RecordingFinishHandler(this, info, contentId, streamIndex));
        }
    }

    /**
     * Starts playing the given item on the renderer, or cancels if the activity is gone.
     *
     * @param info The browse metadata info for the item to start streaming.
     * @param contentId The content ID of the item to start streaming.
     * @param streamIndex The stream index of the item to start steaming.
     */
    public final void startStreamingOrFail(BrowseMetadataInfo info,
                                       String contentId, int streamIndex) {
        // A missing or finishing activity cancels through the player callback, which posts the
        // cancel to the listener on the main thread.
        if (launcher.mActivity == null || launcher.mActivity.isFinishing()) {
            launcher.mPlayerCallback.onCancel();
            return;
        }

        // With the player cache disabled, the request is handled as a local-play failure, which
        // shows msg_local_not_support and then cancels.
        if (!launcher.mStreamingPlayer.getCache().isEnabled()) {
            onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL);
            return;
        }

        // a stream index given at launch takes precedence
        if (launcher.mStreamIndex != RecordingStreamLauncher.UNSPECIFIED_VALUE) {
            // For example, launch with index 2 overrides a metadata index of 0. launchDefault
            // passes -1 (UNSPECIFIED_VALUE), so the metadata's index is kept.
            streamIndex = launcher.mStreamIndex;
        }

        // mPlayerCallback is passed along so the browse outcome can be reported to the launcher's
        // Listener through it.
        launcher.mRemoteManager.browseAt(launcher.mActivity,
                launcher.mDeviceUdn, launcher.mTitle, info, streamIndex, launcher.mPlayerCallback);
    }

    /**
     * Called from upstream to handle the StreamingResult i.e. take correct action such as
     * show an appropriate error or carry on
     *
     * @param result the result to handle
     */
    @Override
    public void onStreamingResult(StreamingResult result) {
        // Without an activity no message can be shown, so only the cancel is sent.
        if (launcher.mActivity == null) {
            launcher.mPlayerCallback.onCancel();
            return;
        }

        TvSideView aTvSideView = (TvSideView) launcher.mActivity.getApplication();
        RemoteClientManager clientManager = aTvSideView.getRemoteClientManager();
        // Most failures show a resource message. NO_SUCH_OBJECT reuses the local-play text, and
        // the network error uses a toast instead.
        switch(result) {
        case CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_tv_recording_ng);
            break;

        case CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_play_not_available);
            break;

        case CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_net_content_not_support);
            break;

        case CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_tv_record_on);
            break;

        case CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_dubbing_not_support);
            break;

        case CAN_NOT_STREAMING_PLAY_LOCAL:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_local_not_support);
            break;

        case CAN_NOT_STREAMING_PLAY_ERR_NETWORK:
            MessageUtils.showToastResource(launcher.mActivity, R.string.msg_network_problem);
            break;

        case CAN_NOT_STREAMING_PLAY_FORBIDDEN:
            // The forbidden message is chosen by device: nasne first, then BDR 12G or later,
            // otherwise the generic text. Each is filled with the device's alias name. Confirming
            // the dialog restarts playback through ConfirmDialogListener.
            int resId;
            if (app.devices.DeviceRecordUtils.isNasne(launcher.mDeviceRecord)) {
                resId = R.string.msg_sync_player_error_forbidden_version2;
            } else if (DeviceType.isBDR12GorLater(launcher.mDeviceRecord.getDeviceType())) {
                resId = R.string.msg_sync_player_error_forbidden_trilex2015;
            } else {
                resId = R.string.msg_sync_player_error_forbidden;
            }
            String message = launcher.mActivity.getString(resId,
                    launcher.mDeviceRecord.getClientAliasName());
            MessageUtils.showConfirmDialog(launcher.mActivity, message, new ConfirmDialogListener(this));
            break;

        case CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_tv_setup);
            break;

        case CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_tv_dlna_other);
            break;

        case CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_local_not_support);
            break;

        case CAN_NOT_STREAMING_PLAY_REMOTE:
            MessageUtils.showMessageResource(launcher.mActivity, R.string.msg_remote_not_support);
            break;

        case CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT:

            // On a socket timeout, the DLNA link is disconnected only when the server attribute is
            // loopback, and the device is always removed from the connection manager before the
            // shared connection message.
            ServerAttribute attribute =
                    DeviceRecordUtils.getServerAttribute(launcher.mDeviceRecord);

            if (TelepathyConnectUtil.isLoopbackAttribute(attribute)) {
                TelepathyConnectUtil.disconnectDlna(launcher.mDeviceRecord.getTelepathyDeviceId());
            }

            aTvSideView.getConnectionManager().removeDevice(launcher.mDeviceId);

            // falls through to show the connection error
        case CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN:
            String msg2 = launcher.mActivity.getString(R.string.msg_cannot_connect_tv,
                    launcher.mDeviceRecord.getClientAliasName());
            // The connection error and the default case both show the message with the RDS service
            // label and the result's numeric value as a code.
            MessageUtils.showMessageWithCode(launcher.mActivity,
                    msg2, RecordingStreamLauncher.SERVICE_NAME, result.getValue());
            break;

        default:
            String msg3 = launcher.mActivity.getString(R.string.msg_streaming_failed);
            MessageUtils.showMessageWithCode(launcher.mActivity,
                    msg3, RecordingStreamLauncher.SERVICE_NAME, result.getValue());
            break;
        }

        // Every result, including the forbidden dialog, is followed by a cancel. A confirmed
        // dialog starts playback separately.
        launcher.mPlayerCallback.onCancel();
    }
}
