/*
 * Turns streaming and metadata results for one StreamingPlaySequence into user feedback and next
 * steps. onStreamingResult clears the current session and maps each StreamingResult to a toast or
 * dialog. It then either leaves the next step to that dialog's buttons or calls
 * checkNetworkAndStart directly. onBroadcastMetadata picks a resource URL by HD format for BDR
 * 10G-or-later devices and starts a typed recording, whose callback leads back to startPlayer or
 * onStreamingResult. Other devices go straight to startPlayer. It reads the sequence's activity,
 * callback, device and title fields directly, so the sequence must have a device set before any
 * result arrives.
 */
package app.streaming;

import browse.BroadcastListener;

import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.util.DialogUtils;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;


import java.util.Objects;

class StreamingResultHandler implements BroadcastListener {

    /**
     * The package-private field is also read by ForbiddenDialogListener to reach onDeviceReady and
     * checkNetworkAndStart.
     */
    final StreamingPlaySequence sequence;

    public StreamingResultHandler(StreamingPlaySequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public void onStreamingResult(StreamingResult reason) {
        // The session id is cleared for every result, before the activity check, so a later
        // startStreaming does not reuse this session.
        StreamingPlayer.setCurrentSessionId(null);
        // Without an activity no message can be shown, so the sequence is cancelled instead of
        // retried.
        if (sequence.mActivity == null) {
            sequence.mPlayerCallback.onCancel();
            return;
        }

        // Cases that return have already shown their own dialog; the rest retry afterwards.
        switch (reason) {
            // On a socket timeout, a loopback connection is first disconnected by its telepathy
            // id. The device is then dropped from the connection manager, the error dialog is
            // shown, and the break leads to the retry below.
            case CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT:
                if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils
                        .getServerAttribute(sequence.getDevice()))) {
                    TelepathyConnectUtil
                            .disconnectDlna(sequence.getDevice().getTelepathyDeviceId());
                }
                TvSideView tvSideView = (TvSideView) sequence.mActivity.getApplication();
                tvSideView.getConnectionManager().removeDevice(sequence.getDevice().getUuid());
                String deviceName = sequence.getDevice().getTypeLabel();

                // errorMessage and errorMessage2 are declared inside earlier cases but share the
                // whole switch block's scope. Later cases assign them without declaring them, so
                // removing or reordering the declaring cases breaks compilation.
                String errorMessage = sequence.mActivity.getString(R.string.streaming_device_error, deviceName);
                DialogUtils.showMessage(sequence.mActivity, errorMessage, false);
                break;
            case CAN_NOT_STREAMING_PLAY_ERR_NETWORK:
                ToastUtil.showToast(sequence.mActivity, sequence.mActivity.getString(R.string.streaming_network_error), Toast.LENGTH_LONG);
                break;

            // From here on, each case that shows showMessageDialog and returns leaves the retry to
            // that dialog's OK button.
            case CAN_NOT_STREAMING_PLAY_REMOTE:
                sequence.showMessageDialog(sequence.mActivity.getString(R.string.streaming_remote_error));
                return;
            case CAN_NOT_STREAMING_PLAY_LOCAL:
                sequence.showMessageDialog(sequence.mActivity.getString(R.string.streaming_local_error));
                return;
            // Both result codes share the object-not-found message.
            case CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID:
            case CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT:
                sequence.showMessageDialog(sequence.mActivity.getString(R.string.streaming_object_not_found));
                return;
            case CAN_NOT_STREAMING_PLAY_NO_SERVICEID:
                sequence.showMessageDialog(sequence.mActivity.getString(R.string.streaming_no_service_id));
                return;
            // The message depends on the device. NASNE gets the forbidden text, BDR 12G or later
            // gets the limit text, and any other device gets the registration text.
            case CAN_NOT_STREAMING_PLAY_FORBIDDEN:
                int errorStringId;
                if (app.devices.DeviceRecordUtils.isNasne(sequence.getDevice())) {
                    errorStringId = R.string.streaming_forbidden;
                } else if (DeviceType.isBDR12GorLater(sequence.getDevice().getDeviceType())) {
                    errorStringId = R.string.streaming_forbidden_limit;
                } else {
                    errorStringId = R.string.streaming_forbidden_registration;
                }
                String deviceName2 = sequence.getDevice().getTypeLabel();
                errorMessage = sequence.mActivity.getString(errorStringId, deviceName2);

                // Retry in this dialog calls onDeviceReady on the same device, and Cancel calls
                // checkNetworkAndStart.
                MessageDialogFragment.ButtonListener dialogListener = new ForbiddenDialogListener(this);
                MessageDialogFragment.showTextWithPositiveNegative(sequence.mActivity, errorMessage, R.string.streaming_retry, R.string.dialog_cancel_label, dialogListener, false);
                return;
            // Unlike the returning cases, dubbing, power state and re-encoding show their dialog
            // and then break. checkNetworkAndStart therefore also runs at once, alongside the
            // dialog's own OK handler.
            case CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING:
                sequence.showMessageDialog(sequence.mActivity.getString(R.string.streaming_dubbing));
                break;
            case CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE:
                sequence.showMessageDialog(sequence.mActivity.getString(R.string.streaming_power_state));
                break;
            case CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING:
                String errorMessage2 = sequence.mActivity.getString(R.string.streaming_recording, sequence.getDevice().getTypeLabel());
                sequence.showMessageDialog(errorMessage2);
                return;
            case CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING:
                sequence.showMessageDialog(sequence.mActivity.getString(R.string.streaming_re_encoding));
                break;
            case CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF:
                errorMessage2 = sequence.mActivity.getString(R.string.streaming_dlna_busy, sequence.getDevice().getTypeLabel());
                sequence.showMessageDialog(errorMessage2);
                return;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP:
                errorMessage2 = sequence.mActivity.getString(R.string.streaming_setup, sequence.getDevice().getTypeLabel());
                sequence.showMessageDialog(errorMessage2);
                return;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER:
                errorMessage2 = sequence.mActivity.getString(R.string.streaming_other, sequence.getDevice().getTypeLabel());
                sequence.showMessageDialog(errorMessage2);
                return;

            // An unknown code shows the device's label and reason.getValue() tagged with TPS_TAG,
            // then retries.
            default:
                errorMessage = sequence.mActivity.getString(R.string.streaming_cannot_play_title, sequence.getDevice().getTypeLabel());
                DialogUtils.showErrorWithCode(sequence.mActivity, errorMessage, StreamingPlaySequence.TPS_TAG,
                        reason.getValue(), false);
                break;
        }

        sequence.checkNetworkAndStart();
    }


    @Override
    public void onBroadcastMetadata(BroadcastingTypeManager.BroadcastingType type, String params, BrowseMetadataInfo info) {
        Objects.toString(sequence.getDevice().getDeviceType());
        // Only BDR 10G-or-later devices go through a typed recording request first. All others
        // open the player directly with the metadata.
        if (DeviceType.isBDR10GorLater(sequence.getDevice().getDeviceType())) {
            String resourceUrl;
            ResolutionType type2;
            // Mapping: MPEG2_AND_AVC or MPEG2 gives 1080i MPEG-2, AVC gives 1080i AVC, and any
            // other value gives 720p. Switching on a null enum value throws NullPointerException.
            switch (info.getHdResourceInfo()) {
                case MPEG2_AND_AVC:
                case MPEG2:
                    type2 = ResolutionType.res_1080i_mpeg2;
                    resourceUrl = info.getUrlFor(type2);
                    break;
                case AVC:
                    type2 = ResolutionType.res_1080i_avc;
                    resourceUrl = info.getUrlFor(type2);
                    break;
                default:
                    type2 = ResolutionType.res_720p;
                    resourceUrl = info.getUrlFor(type2);
                    break;
            }
            // The callback keeps info, so an unsupported reply can still open the player with the
            // same metadata.
            XsrsRecorderClient.getInstance().startTypedRecording(sequence.mActivity,
                    sequence.getDevice().getUuid(), type, params, resourceUrl,
                    new StreamingInfoCallback(this, info));
            return;
        }

        startPlayer(info);
    }

    /**
     * Opens playback through the sequence's remote manager using its stored device UDN and title.
     * The sequence's player callback receives the outcome.
     */
    void startPlayer(BrowseMetadataInfo info) {
        sequence.mRemoteManager.browse(sequence.mActivity, sequence.mDeviceUdn,
                sequence.mTitle, info, sequence.mPlayerCallback);
    }
}
