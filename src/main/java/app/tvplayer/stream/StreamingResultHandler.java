/*
 * Turns the outcome of a broadcast streaming request into the next step for its
 * TvStreamingFragment, reading that fragment's deviceId, deviceRecord, streamingRemote and
 * progressDialog. onBroadcastMetadata sends ids in a fixed numeric range through a tuner browse,
 * which BrowseResultCallback answers, and tunes all other ids directly. tuneToChannel either picks
 * a resolution and asks XsrsRecorderClient to start streaming, or registers FallbackTuneCallback.
 * onStreamingResult maps each failure to a message, toast or dialog whose buttons retry, reselect
 * a device or close.
 */
package app.tvplayer.stream;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import browse.BroadcastListener;
import browse.VideoCodecSupport;
import dornelix.BrowseFlagParam;
import app.player.ResolutionPreference;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.tvsplayer.ResolutionSelector;
import com.draratro.tvsideview.util.MessageUtils;

import java.util.Objects;

final class StreamingResultHandler implements BroadcastListener {

	final TvStreamingFragment fragment;
	/**
	 * Inclusive bounds of the numeric ids that onBroadcastMetadata routes through tuneBrowsing
	 * instead of tuning directly.
	 */
	public static final int ERROR_CODE_MIN = 59392;
	public static final int ERROR_CODE_MAX = 59399;

	StreamingResultHandler(TvStreamingFragment tvStreamingFragment) {
		fragment = tvStreamingFragment;
	}

	@Override
	public void onStreamingResult(StreamingResult result) {
		// The progress dialog and the session id are cleared before the attachment check, so they
		// are reset even when the fragment is detached and no message can be shown.
		fragment.progressDialog.dismissDialog();
		StreamingPlayer.setCurrentSessionId(null);
		if (fragment.getActivity() == null || !fragment.isAdded()) return;

		switch (result) {
		case CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_STREAM_PLAYER_REC_IS_RUNNING);
			break;

		case CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_STREAMING_START_ERROR_BECAUSE_NOT_SETUP_FOR_UNDER2);
			break;

		case CAN_NOT_STREAMING_PLAY_NO_SERVICEID:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_NO_SERVICEID);
			break;

		case CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.streaming_object_not_found);
			break;

		case CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_BECAUSE_DLNA_DLF);
			break;

		case CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING:
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_LAUNCH_ERROR_BECAUSE_RE_ENCORDING);
			break;

		case CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING:
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_BECAUSE_DUBBING);
			break;

		case CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE:
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_BECAUSE_POWER_STATE);
			break;

		case CAN_NOT_STREAMING_PLAY_BECAUSE_INHIBIT_CHANNEL:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_PLAY_BECAUSE_INHIBIT_CHANNEL);
			break;

		case CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_BECAUSE_OTHER);
			break;

		case CAN_NOT_STREAMING_PLAY_LOCAL:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.streaming_local_error);
			break;

		// Shows the same text as the inhibited-channel case.
		case CAN_NOT_STREAMING_PLAY_REMOTE:
			TvStreamingFragment.logTag();
			fragment.showErrorResource(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_PLAY_BECAUSE_INHIBIT_CHANNEL);
			break;

		case CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED:
			TvStreamingFragment.logTag();
			fragment.showRemoteNotification();
			break;

		// A toast rather than a dialog, so the flow moves on to refreshOrFinish at once.
		case CAN_NOT_STREAMING_PLAY_ERR_NETWORK:
			MessageUtils.showToastResource(fragment.getActivity(), R.string.IDMR_TEXT_ALERT_DLNA_ERROR);
			fragment.refreshOrFinish();
			break;

		case CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT: {
			// With a loopback server attribute, the DLNA link for the telepathy device id is
			// dropped first. In both cases the device is then removed from the connection helper
			// before the message naming the device is shown.
			ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(fragment.deviceRecord);
			if (TelepathyConnectUtil.isLoopbackAttribute(attribute)) {
				String telepathyDeviceId = fragment.deviceRecord.getTelepathyDeviceId();
				TelepathyConnectUtil.disconnectDlna(telepathyDeviceId);
			}
			TvSideView app = (TvSideView) fragment.getActivity().getApplication();
			app.getConnectionHelper().removeDevice(fragment.deviceId);
			String message = fragment.getActivity().getString(R.string.IDMR_TEXT_ALERT_CANNOT_STREAMING_BECAUSE_LOW_WIFI_QUALITY, fragment.deviceRecord.getClientAliasName());
			MessageUtils.showMessageWithCallback(fragment.getActivity(), message, new CloseDialogListener(this));
		}
			break;

		case CAN_NOT_STREAMING_PLAY_FORBIDDEN: {
			int resId;
			DeviceRecord record = fragment.deviceRecord;
			// The text is chosen in order: isNasne wins over the isBDR12GorLater check, and
			// anything else gets the generic text. Each is formatted with the device's alias name.
			if (app.devices.DeviceRecordUtils.isNasne(record)) {
				resId = R.string.IDMR_TEXT_ALERT_STREAMING_START_ERROR_BECAUSE_DUCC_IS_NOT_EFFECTIVE_FOR_NASNE;
			} else if (DeviceType.isBDR12GorLater(record.getDeviceType())) {
				resId = R.string.IDMR_TEXT_ALERT_STREAMING_START_ERROR_BECAUSE_DUCC_IS_NOT_EFFECTIVE_FOR_BDR12;
			} else {
				resId = R.string.IDMR_TEXT_ALERT_STREAMING_START_ERROR_BECAUSE_DUCC_IS_NOT_EFFECTIVE;
			}
			String message = fragment.getString(resId, record.getClientAliasName());
			// A confirm dialog, so the user can retry setup through RetryDialogListener or go
			// back.
			MessageUtils.showConfirmDialog(fragment.getActivity(), message, new RetryDialogListener(this));
		}
			break;

		default:
			// Unlisted results show the generic launch error with the device alias, plus the
			// numeric result value tagged with SOURCE_TPS.
			String message = fragment.getActivity().getString(R.string.IDMR_TEXT_ALERT_LAUNCH_ERROR_BROADCAST, fragment.deviceRecord.getClientAliasName());
			MessageUtils.showMessageWithCodeAndCallback(fragment.getActivity(), message, TvStreamingFragment.SOURCE_TPS, result.getValue(), new ErrorDialogListener(this));
		}
	}

	@Override
	public void onBroadcastMetadata(BroadcastingTypeManager.BroadcastingType type, final String id, final BrowseMetadataInfo metadataInfo) {
		// Without an activity, nothing is tuned or browsed.
		final FragmentActivity activity = fragment.getActivity();
		if (activity == null) return;
		try {
			// Example: id "59395" parses inside the range and goes to tuneBrowsing. "1024" lies
			// outside the range, and "abc" throws NumberFormatException, so both fall through to
			// tuneToChannel.
			int serviceId = Integer.parseInt(id);

			TvStreamingFragment.logTag();
			TvStreamingFragment.logTag();

			if (ERROR_CODE_MIN <= serviceId && serviceId <= ERROR_CODE_MAX) {
				tuneBrowsing(activity, type, id, metadataInfo);
				return;
			}
		} catch (NumberFormatException e) {
			TvStreamingFragment.logTag();
			// 情報なし このまま再生処理へ
		}

		tuneToChannel(type, id, metadataInfo, activity);
	}

	public final void tuneToChannel(BroadcastingTypeManager.BroadcastingType type, String id, BrowseMetadataInfo metadataInfo, FragmentActivity activity) {
		// Devices passing isBDR10GorLater get a resolution chosen here, and streaming is started
		// through the recorder client. Other devices only register FallbackTuneCallback, which
		// later tunes with no resolution.
		if (DeviceType.isBDR10GorLater(fragment.deviceRecord.getDeviceType())) {
			BrowseMetadataInfo metadataInfo2 = metadataInfo;

			// Built from the metadata's tracks, codec playability, MPEG-2 support, the
			// isConnectable flag and the isBDR12GorLater check.
			ResolutionPreference builder = ResolutionPreference.createFromTracks(metadataInfo2.getInfo(),
					VideoCodecSupport.isPlayable(fragment.getActivity(), metadataInfo2),
					VideoCodecSupport.isMpeg2Supported(),
					fragment.isConnectable(),
					DeviceType.isBDR12GorLater(fragment.deviceRecord.getDeviceType())
			);

			ResolutionSelector selector = new ResolutionSelector(builder);
			Context context = fragment.getActivity();

			// The stored choice is loaded for this connection kind and device-type flag, and
			// getResolutionOrFallback may replace it. The URL for the final resolution is the one
			// passed to the recorder.
			ResolutionType type2 = builder.loadCurrent(context, fragment.isConnectable(),
					fragment.deviceRecord.getDeviceType() == DeviceType.NASNE
			);
			TvStreamingFragment.logTag();
			Objects.toString(type2);
			ResolutionType resolutionType = selector.getResolutionOrFallback(type2);
			TvStreamingFragment.logTag();
			Objects.toString(resolutionType);

			String url = metadataInfo2.getUrlFor(resolutionType);

			TvStreamingFragment.logTag();
			// The same resolution is kept in RecordingStreamCallback, so the not-supported path
			// tunes with it too.
			XsrsRecorderClient.getInstance().startTypedRecording(activity, fragment.deviceId, type, id, url,
					new RecordingStreamCallback(this, type, id, metadataInfo2, resolutionType));
		} else {
			fragment.registerListener(new FallbackTuneCallback(this, type, id, metadataInfo));
		}
	}

	public final void tuneBrowsing(FragmentActivity activity, BroadcastingTypeManager.BroadcastingType type, final String id, BrowseMetadataInfo metadataInfo) {
		TvStreamingFragment.logTag();

		// The container depends on streamingRemote, which setupPlayer sets. The browse itself
		// targets the fragment's device id.
		final String deviceId = fragment.streamingRemote ? "0/video/LiveTuner/DTTB" : "VideoTuner00";
		TvSideViewApplication application = (TvSideViewApplication) fragment.activity.getApplicationContext();
		application.getNotificationManager().browseDevice(fragment.deviceId, deviceId, DeviceRecordUtils.getServerAttribute(fragment.deviceRecord),
				new BrowseFlagParam("BrowseDirectChildren"),
				new BrowseResultCallback(this, type, id, metadataInfo, activity));
	}

}
