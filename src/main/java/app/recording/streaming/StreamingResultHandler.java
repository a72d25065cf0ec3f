/*
 * Bridges the player's browse callbacks and the fragment's start logic. onMetadata chooses a
 * resolution for BDR10G-or-later recorders and asks XsrsRecorderClient to start, making a second
 * mp4 request when the metadata has an mp4 resource. When a call reports onNotSupported, a finish
 * listener is registered that calls the fragment's startStreaming, and older devices go straight
 * to that listener. onStreamingResult maps each StreamingResult to a toast, message or dialog and
 * then removes the fragment, except for CAN_NOT_STREAMING_PLAY_FORBIDDEN, which keeps it for a
 * retry. All state is read from the fragment: activity, deviceRecord, deviceId and serverName.
 */
package app.recording.streaming;

import app.player.ResolutionPreference;

import browse.MetadataListener;
import browse.VideoCodecSupport;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient.StreamingListener;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.tvsplayer.ResolutionSelector;
import com.draratro.tvsideview.util.MessageUtils;

public class StreamingResultHandler implements MetadataListener {
    /**
     * Owning fragment. Its public fields are read directly and its methods carry out each outcome.
     */
    private final RecordedStreamingFragment fragment;

    public StreamingResultHandler(RecordedStreamingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMetadata(BrowseMetadataInfo metadata, String baseUrl, int objectId) {
        // Older devices skip resolution choice and recorder calls entirely, and startStreaming
        // later gets isFirstSelect false and a null resolution.
        if (DeviceType.isBDR10GorLater(fragment.deviceRecord.getDeviceType())) {
            // The preference is built from the track info, whether this device can play the video,
            // MPEG-2 support, WAN or LAN, and whether the recorder is BDR12G or later.
            ResolutionPreference ps = ResolutionPreference.createFromTracksExtended(
                    metadata.getInfo(),
                    VideoCodecSupport.isPlayable(fragment.getActivity(), metadata),
                    VideoCodecSupport.isMpeg2Supported(),
                    fragment.isConnectable(),
                    DeviceType.isBDR12GorLater(fragment.deviceRecord.getDeviceType())
            );

            ResolutionSelector selector = new ResolutionSelector(ps);
            // The stored choice is loaded per connection type and NASNE status, then passed
            // through getResolutionOrFallback. The result picks the stream URL and is later handed
            // to startStreaming.
            ResolutionType defaultSelectedRes = ps.loadCurrent(fragment.getActivity(), fragment.isConnectable(), fragment.deviceRecord.getDeviceType() == DeviceType.NASNE);

            ResolutionType selectedRes = selector.getResolutionOrFallback(defaultSelectedRes);
            String url = metadata.getUrlFor(selectedRes);

            XsrsRecorderClient.getInstance().recordNow(fragment.activity, fragment.deviceId, fragment.serverName, url, new StreamingListener() {
                @Override
                public void onResult(StreamingResult result) {
                    // Without an mp4 resource the first result is final. It goes to the fragment's
                    // handler, whose onStreamingResult shows it, and is logged as E5_RCSPS2.
                    if (!metadata.hasMp4Resource()) {
                        fragment.streamingResultListener.onStreamingResult(result);
                        fragment.logStreamingResult("E5_RCSPS2", fragment.isConnectable(), result.getValue());
                        return;
                    }

                    // With an mp4 resource a second request is made for the res_mp4 URL. Its
                    // result, not the first, is reported and logged as E5_RCSPS1, and the inner
                    // parameter shadows the outer one.
                    XsrsRecorderClient.getInstance().startRecording(fragment.activity, fragment.deviceId, fragment.serverName, metadata.getUrlFor(ResolutionType.res_mp4), new StreamingListener() {
                        @Override
                        public void onResult(StreamingResult result) {
                            fragment.streamingResultListener.onStreamingResult(result);
                            fragment.logStreamingResult("E5_RCSPS1", fragment.isConnectable(), result.getValue());
                        }

                        @Override
                        public void onNotSupported() {
                            // Only an unsupported mp4 request leads to startStreaming with
                            // isFirstSelect true.
                            fragment.registerListener(new RecorderSupportManager.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    fragment.startStreaming(metadata, baseUrl, objectId, true, selectedRes);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onNotSupported() {
                    // An unsupported first request defers to startStreaming with isFirstSelect
                    // false, keeping the chosen resolution.
                    fragment.registerListener(new RecorderSupportManager.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            fragment.startStreaming(metadata, baseUrl, objectId, false, selectedRes);
                        }
                    });
                }
            });
        } else {
            fragment.registerListener(new RecorderSupportManager.OnFinishListener() {
                @Override
                public void onFinish() {
                    fragment.startStreaming(metadata, baseUrl, objectId, false, null);
                }
            });
        }
    }

    @Override
    public void onStreamingResult(StreamingResult result) {
        // Results that arrive with no activity or after detaching are ignored, and the progress
        // dialog stays as it is.
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }

        fragment.progressDialog.dismissDialog();

        ((TvSideView) fragment.activity.getApplication()).getRemoteClientManager();

        switch (result) {
            case CAN_NOT_STREAMING_PLAY_ERR_NETWORK:
                MessageUtils.showToastResource(fragment.activity, R.string.STRING_ERROR_PATIENCE_CODE_4097);
                break;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER:
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_during_recording);
                break;

            case CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED:
                // An unregistered device gets the fragment's remote notification instead of a
                // message.
                fragment.showRemoteNotification();
                break;

            case CAN_NOT_STREAMING_PLAY_LOCAL:
                MessageUtils.showMessageResource(fragment.activity, R.string.STRING_TEXT_PLAYBACK_RECORDED_TV_NOT_SUPPORTED);
                break;

            case CAN_NOT_STREAMING_PLAY_REMOTE:
                MessageUtils.showMessageResource(fragment.activity, R.string.STRING_TEXT_PLAYBACK_RECORDED_TV_NOT_SUPPORTED_LAN);
                break;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE:
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_invalid_power_state);
                break;

            case CAN_NOT_STREAMING_PLAY_FORBIDDEN:
                int msgResId;
                // The message depends on device kind, checked in order: NASNE first, then BDR12G
                // or later, else the generic text. The client alias name fills in the string.
                if (app.devices.DeviceRecordUtils.isNasne(fragment.deviceRecord)) {
                    msgResId = R.string.TEXT_ALERT_DLNA_FORBIDDEN_NASNE;
                } else if (DeviceType.isBDR12GorLater(fragment.deviceRecord.getDeviceType())) {
                    msgResId = R.string.TEXT_ALERT_DLNA_FORBIDDEN_FW1200;
                } else {
                    msgResId = R.string.TEXT_ALERT_DLNA_FORBIDDEN;
                }

                String errMsg = fragment.activity.getString(msgResId, fragment.deviceRecord.getClientAliasName());
                MessageUtils.showConfirmDialog(fragment.getActivity(), errMsg, new MessageUtils.DialogCallback() {
                    @Override
                    public void onPositive() {
                        fragment.getActivity();
                        // Accepting retries from setupPlayer, fetching device info and starting
                        // playback again. Declining does nothing.
                        fragment.setupPlayer();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                // Returning instead of breaking keeps the fragment attached, so the retry in
                // onPositive still has a fragment to run on.
                return;

            case CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT:
                MessageUtils.showMessageResource(fragment.activity, R.string.STRING_TEXT_PLAYBACK_RECORDED_TV_NOT_SUPPORTED);
                break;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF:
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_dlf_mode);
                break;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING:
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_during_dubbing);
                break;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP:
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_during_setup);
                break;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING:
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_during_recording_and_setup);
                break;

            case CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING:
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_during_reencording);
                break;

            case CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT:
                // For a loopback server attribute the telepathy DLNA link is dropped first. Either
                // way the device is removed from the connection helper, and the same power-state
                // message as CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE is shown.
                if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(fragment.deviceRecord))) {
                    TelepathyConnectUtil.disconnectDlna(fragment.deviceRecord.getTelepathyDeviceId());
                }

                var connectionHelper = ((TvSideView) fragment.activity.getApplication()).getConnectionHelper();
                connectionHelper.removeDevice(fragment.deviceId);
                MessageUtils.showMessageResource(fragment.activity, R.string.msg_playback_error_invalid_power_state);
                break;

            case CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN: {
                String unknownMsg;
                // A loopback attribute picks the remote wording. Both texts carry the client alias
                // name and are shown with the RSS tag and the numeric result code.
                if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(fragment.deviceRecord))) {
                    unknownMsg = fragment.activity.getString(R.string.STRING_ERROR_PLAYBACK_RECORDED_TV_CANNOT_REMOTE, fragment.deviceRecord.getClientAliasName());
                } else {
                    unknownMsg = fragment.activity.getString(R.string.STRING_ERROR_PLAYBACK_RECORDED_TV_CANNOT, fragment.deviceRecord.getClientAliasName());
                }
                MessageUtils.showMessageWithCodeAndCallback(fragment.activity, unknownMsg, RecordedStreamingFragment.rssTag, result.getValue(), null);
                break;
            }
            default:
                // Any result not listed above gets the generic connect error with its code.
                String generalMsg = fragment.activity.getString(R.string.STRING_ERROR_CONNECT_REC_TV);
                MessageUtils.showMessageWithCodeAndCallback(fragment.activity, generalMsg, RecordedStreamingFragment.rssTag, result.getValue(), null);
                break;
        }
        // Reached by every case except FORBIDDEN, so each other result ends the streaming attempt.
        fragment.removeFragment();
    }
}
