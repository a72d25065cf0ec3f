/*
 * Runs the setup sequence, lets the user pick an XSRS device that has an AV live tuner, connects
 * the shared StreamingPlayer to it and launches the player activity. onCreate collects the devices
 * and starts the sequence, and setupCallback either reuses a ready session or shows the selector.
 * setupPlayer fetches device info and calls connectAndPlay with StreamingResultHandler, whose
 * recorder listeners call startStreamingTune. deviceId, deviceRecord and streamingRemote are
 * shared with that handler, and refreshOrFinish is the common way back.
 */
package app.tvplayer.stream;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.activitylog.ActionLogEntry;
import app.activitylog.ActionLogFactory;
import app.activitylog.ActionLogScheduler;
import browse.BroadcastListener;
import app.player.setup.BaseSetupFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.common.tuning.ChannelTuner;
import com.draratro.tvsideview.common.util.StringUtil;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.ui.sequence.DeviceSelector;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune.TuneStreamingData;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;

/**
 * XSRS 対応機器のライブチューナーを選び、放送のストリーミング再生を開始する。
 */
public class TvStreamingFragment extends BaseSetupFragment {

	private static final String TAG6 = "a";
	public static final String SOURCE_TPS = "TPS";

	private RemoteClientManager remoteClientManager;
	private StreamingPlayer playerManager;
	/**
	 * Set from isStreamingDevice after device info is fetched. It picks the browse container and
	 * turns off header matching in BrowseResultCallback.
	 */
	boolean streamingRemote = false;
	/**
	 * With exactly one entry, refreshOrFinish closes instead of reselecting.
	 */
	private final ArrayList<DeviceRecord> registeredRecords = new ArrayList<DeviceRecord>();
	private final PlayerSetupSequence.SuccessCallback setupCallback = new PlayerSetupSequence.SuccessCallback() {

		@Override
		public void onSuccess() {
			if (!isAdded()) return;

			// A ready player already holds a session, so its device is reused without the
			// selector. Otherwise the tuner and channel are primed before the user chooses.
			// playerData must be a TuneStreamingData, or the casts throw.
			if (playerManager.isReady()) {
				logTag();
				deviceId = StreamingPlayer.getCurrentSessionId();
				deviceRecord = remoteClientManager.getRecord(deviceId);
				setupPlayer();
			} else {
				playerManager.setTuner(new ChannelTuner(activity, ((TuneStreamingData) playerData).getChannelId()));
				playerManager.parseChannelId(((TuneStreamingData) playerData).getChannelName());
				DeviceSelector.show(activity, registeredRecords, listCallback);
			}
		}

	};
	private final DeviceSelector.SelectionCallback listCallback = new DeviceSelector.SelectionCallback() {

		@Override
		public void onDeviceSelected(DeviceRecord record) {
			deviceId = record.getUuid();
			deviceRecord = record;
			// A ready session is reset before connecting to the newly chosen device.
			if (playerManager != null && playerManager.isReady()) {
				playerManager.reset();
			}
			setupPlayer();
		}

		@Override
		public void onCancel() {
			removeFragment();
		}

	};
	private final BroadcastListener streamCallback = new StreamingResultHandler(this);

	public static String logTag() {
		return TAG6;
	}

	/**
	 * Maps the loopback flag to WAN or LAN live playback and reports the error code as a decimal
	 * string.
	 */
	void logStreamEvent(final String status, final boolean loopback, final int errorCode) {
		final ActionLogUtil.PlaybackEnv playbackEnv = loopback ? ActionLogUtil.PlaybackEnv.WAN_LIVE : ActionLogUtil.PlaybackEnv.LAN_LIVE;
		ActionLogManager.getInstance().reportPlaybackSequenceError(status, null, playbackEnv, deviceRecord, null, String.valueOf(errorCode), null);
	}

	protected void showErrorResource(int resId) {
		if (getActivity() == null) return;
		String message = getActivity().getString(resId);
		showErrorDialog(message);
	}

	protected void showErrorDialog(String message) {
		if (getActivity() == null) return;
		MessageUtils.showMessageWithCallback(getActivity(), message, new MessageUtils.DialogCallback() {

			@Override
			public void onPositive() {
				refreshOrFinish();
			}

			@Override
			public void onNegative() {
			}

		});
	}

	public final void startStreamingTune(BroadcastingTypeManager.BroadcastingType type, String id, BrowseMetadataInfo metadataInfo, ResolutionType resolutionType) {
		hideProgress();

		String name = StringUtil.toJapaneseDisplayText(metadataInfo.getDescription());

		ActionLogEntry entry = ActionLogFactory.createBroadcast(type, id, deviceRecord);
		ActionLogScheduler.getInstance().setPendingEntry(entry);

		final boolean loopback = isConnectable();
		final Intent intent = buildPlayerIntent(metadataInfo, name, loopback, id, resolutionType);
		// A loopback connection needs remote play registered and a confirmed expiry dialog before
		// launch. A local connection hands the intent straight to startPlayback.
		if (loopback) {
			if (!deviceRecord.isRemotePlayRegistered()) {
				// リモートプレイ機能が無効
				streamCallback.onStreamingResult(com.draratro.tvsideview.common.player.StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED);
				removeFragment();
			} else if (intent == null) {
				handleResult(null);
			} else {
				showExpireDialog(new ExpireDialogListener() {

					@Override
					public void onConfirm() {
						launchWithRelayWarning(intent);
					}

					@Override
					public void onCancel() {
						logTag();
						removeFragment();
						logStreamEvent("E5_TSPS2", true, StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE.getValue());
					}

				});
			}
		} else {
			startPlayback(intent);
		}
	}

	@Override
	public void setupPlayer() {
		// Device info must be fetched before streamingRemote is read and the connection is made.
		fetchDeviceInfo(new CompletionListener() {

			@Override
			public void onCompleted() {
				streamingRemote = isStreamingDevice();
				playerManager.connectAndPlay(deviceId, ((TuneStreamingData) playerData).getServiceId(), ((TuneStreamingData) playerData).getChannelId(), streamCallback);
			}

		});
	}

	@Override
	public int getRequestCode() {
		return 200;
	}

	@Override
	public void onPlayerSucceeded() {
		// Recording the session lets a later start find the player ready and reuse this device.
		StreamingPlayer.setCurrentSessionId(deviceId);

		removeFragment();

		// Recorder support is on only while the player activity runs: handleResult enables it, and
		// both player outcomes disable it.
		RecorderSupportManager.getInstance().setSupportEnabled(false);
	}

	@Override
	public void onPlayerCancelled() {
		// セッションを解除し、機器を選び直す
		StreamingPlayer.setCurrentSessionId(null);

		refreshOrFinish();

		RecorderSupportManager.getInstance().setSupportEnabled(false);
	}

	@Override
	public void handleResult(Intent intent) {
		if (!isAdded()) return;

		if (intent == null) {
			ToastUtil.showToast(activity, R.string.IDMR_TEXT_ALERT_INTERNAL_ERROR, Toast.LENGTH_SHORT);
			removeFragment();
		} else {
			startActivityForResult(intent, getRequestCode());

			RecorderSupportManager.getInstance().setSupportEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only XSRS records with an AV video live tuner are listed. The sequence starts last so
		// that its callback sees the filled list.
		deviceRecord = null;
		streamingRemote = false;

		TvSideView app = (TvSideView) getActivity().getApplication();
		remoteClientManager = app.getRemoteClientManager();
		playerManager = app.getPlayerController();

		ArrayList<DeviceRecord> allRecords = remoteClientManager.getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
		for (DeviceRecord record : allRecords) {
			if (record.isAvVideoLiveTuner()) {
				registeredRecords.add(record);
			}
		}

		startSequence(setupCallback);
	}

	public final Intent buildPlayerIntent(BrowseMetadataInfo metadataInfo, String name, final boolean loopback, String id, ResolutionType resolutionType) {
		try {
			// Example: id "1024" becomes "0x400". Only NoPlayerAvailableException is caught, so an
			// id that is not a decimal int throws NumberFormatException to the caller.
			long serviceId = Integer.parseInt(id);
			String serviceIdHex = "0x" + Integer.toHexString((int) serviceId);
			long timeoutSec = getConnectionTimeout();

			return playerManager.createPlayerIntent(deviceRecord, metadataInfo.getRawMetadata(), name, loopback, serviceIdHex, timeoutSec, resolutionType);
		} catch (PlayerSelector.NoPlayerAvailableException e) {
			return null;
		}
	}

	public final void refreshOrFinish() {
		if (!isAdded()) return;

		// With a single device there is nothing to choose again, so the fragment is removed. With
		// zero or several devices, the selector is shown.
		if (registeredRecords.size() == 1) {
			removeFragment();
		} else {
			DeviceSelector.show(activity, registeredRecords, listCallback);
		}
	}

}
