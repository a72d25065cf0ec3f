/*
 * Drives playback of one recorded title from a recorder device. onCreate reads ids from
 * playerData, looks up the device record and player, and starts the setup sequence. Its callback
 * runs a streaming connect sequence, whose success calls setupPlayer, which hands
 * StreamingResultHandler to the player. That handler calls back into startStreaming, which queues
 * an action log entry, builds the player intent and takes a remote or local path. Errors come back
 * through onStreamingResult, while connect failure or cancellation dismisses the progress dialog
 * and removes the fragment.
 */
package app.recording.streaming;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.activitylog.ActionLogFactory;
import app.activitylog.ActionLogScheduler;
import app.player.setup.BaseSetupFragment;
import app.recording5.RecordingItem;

import browse.MetadataListener;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.RemotePlayer;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecStreamingData;
import com.draratro.tvsideview.util.ToastUtil;

public class RecordedStreamingFragment extends BaseSetupFragment {
    public static final String logTag = "a";
    public static final String rssTag = "RSS";
    /**
     * Marker meaning getResumeMs() holds no resume point.
     */
    public static final int noValue = -1;

    /**
     * Holds the recorded content id from playerData. It is passed to player.startPlayback and to
     * the recorder client calls in StreamingResultHandler.
     */
    public String serverName;
    /**
     * Player manager from the application, set in onCreate. It builds intents, starts playback and
     * supplies the RecordingItem through getCache.
     */
    public RemotePlayer player;

    /**
     * Runs once the base setup sequence succeeds. It does nothing if the fragment was detached
     * meanwhile, and otherwise connects to deviceId for the streaming function.
     */
    public final PlayerSetupSequence.SuccessCallback playerSetupCallback = () -> {
        if (!isAdded()) {
            return;
        }
        DeviceConnectSequence.startByIdWithType(activity, deviceId, ConnectUtil.FunctionType.FUNCTION_STREAMING, this.streamingCallback);
    };

    public final DeviceConnectSequence.ConnectSequenceCallback streamingCallback = new DeviceConnectSequence.ConnectSequenceCallback() {
        @Override
        public void onResult(DeviceInitResult result) {
            // Only SUCCESS continues into setupPlayer. Every other result ends the flow by
            // dismissing the progress dialog and removing the fragment.
            if (result == DeviceInitResult.SUCCESS) {
                setupPlayer();
            } else {
                progressDialog.dismissDialog();
                removeFragment();
            }
        }

        @Override
        public void onCancel() {
            progressDialog.dismissDialog();
            removeFragment();
        }
    };

    /**
     * One handler instance receives both metadata and streaming results and keeps a reference back
     * to this fragment.
     */
    public final MetadataListener streamingResultListener = new StreamingResultHandler(this);

    public final Intent buildStreamingIntent(BrowseMetadataInfo metadata, String baseUrl, int objectId,
                                        boolean isLogTransfer, boolean isFirstSelect, ResolutionType selectedRes) {
        // When getResumeMs() equals noValue, objectId is passed in its place.
        int resumePoint = ((RecStreamingData) playerData).getResumeMs() == noValue ? objectId : ((RecStreamingData) playerData).getResumeMs();

        // Example: a getResumeMs() of -1 with objectId 12 gives 12, while 30000 is passed
        // unchanged. isLogTransfer receives the caller's connectable flag.
        try {
            return player.buildPlayerIntent(
                    deviceRecord, metadata.getRawMetadata(),
                    baseUrl,
                    resumePoint,
                    ((RecStreamingData) playerData).getTitle(),
                    isLogTransfer,
                    ((RecStreamingData) playerData).getChannelId(),
                    isFirstSelect,
                    getConnectionTimeout(),
                    selectedRes
            );
        } catch (PlayerSelector.NoPlayerAvailableException e) {
            // With no player available the caller receives null and must cope with it.
            return null;
        }
    }

    /**
     * Reached from StreamingResultHandler when the recorder finish listener fires. isFirstSelect
     * and selectedRes are forwarded into the player intent.
     */
    public final void startStreaming(BrowseMetadataInfo metadata, String baseUrl, int objectId, boolean isFirstSelect, ResolutionType selectedRes) {
        hideProgress();

        RecordingItem recordingItem = player.getCache();
        //activity log start
        var entry = ActionLogFactory.create(
                ((RecStreamingData) playerData).getBroadcastType(),
                ((RecStreamingData) playerData).getStartTime(),
                ((RecStreamingData) playerData).getChannelId(),
                deviceRecord,
                null
        );

        // The entry is only queued here, before any branch, so it exists whatever outcome follows.
        ActionLogScheduler.getInstance().setPendingEntry(entry);

        boolean connectable = isConnectable();
        // The intent is built before branching. A null one means no player was available; the
        // remote branch first refuses a device without remote play registration.
        final var intent = buildStreamingIntent(metadata, baseUrl, objectId, connectable, isFirstSelect, selectedRes);

        // On the connectable path the cached item must report isLocked() and the device must be
        // registered for remote play. Only then is the expire dialog shown, and its confirm
        // launches through launchWithRelayWarning.
        if (connectable) {
            if (!recordingItem.isLocked()) {
                streamingResultListener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE);
                logStreamingResult("E5_RCSPS3", true, StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE.getValue());
                return;
            } else if (!deviceRecord.isRemotePlayRegistered()) {
                // This refusal is not logged, unlike the E5_RCSPS3 and E5_RCSPS5 refusals.
                streamingResultListener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED);
                return;
            }
            showExpireDialog(new ExpireDialogListener() {
                @Override
                public void onConfirm() {
                    launchWithRelayWarning(intent);
                }

                @Override
                public void onCancel() {
                    // Declining the dialog removes the fragment and is logged as a remote refusal
                    // under its own button id.
                    removeFragment();
                    logStreamingResult("E5_RCSPS4", true, StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE.getValue());
                }
            });

        } else {
            // The local path checks only isEnabled() on the cached item, then starts playback
            // without a dialog.
            if (!recordingItem.isEnabled()) {
                streamingResultListener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL);
                logStreamingResult("E5_RCSPS5", false, StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL.getValue());
                return;
            }
            startPlayback(intent);
        }
    }

    /**
     * isWan picks WAN_REC or LAN_REC, and the result code is sent as its decimal string, so 7
     * becomes "7".
     */
    public final void logStreamingResult(String actionButtonId, boolean isWan, int result) {
        var deviceEnv = isWan ? ActionLogUtil.PlaybackEnv.WAN_REC : ActionLogUtil.PlaybackEnv.LAN_REC;
        ActionLogManager.getInstance().reportPlaybackSequenceError(
                actionButtonId,
                null,
                deviceEnv,
                deviceRecord,
                null,
                String.valueOf(result),
                null
        );
    }

    @Override
    public int getRequestCode() {
        // Matches the request code passed to startActivityForResult in handleResult.
        return 100;
    }

    @Override
    public void onPlayerSucceeded() {
        // Turns off the recorder support that handleResult switched on when the player launched.
        RecorderSupportManager.getInstance().setSupportEnabled(false);
        removeFragment();
    }

    @Override
    public void onPlayerCancelled() {
        onPlayerSucceeded();
    }

    @Override
    public void handleResult(Intent intent) {
        if (!isAdded()) {
            return;
        }

        if (intent == null) {
            // With no intent only a toast is shown, and the fragment stays attached.
            ToastUtil.showToast(activity, R.string.STRING_ERROR_CANNOT_LAUNCH_PLAYER, Toast.LENGTH_SHORT);
            return;
        }

        startActivityForResult(intent, 100);
        // Support is enabled only after the launch call, and onPlayerSucceeded or
        // onPlayerCancelled turns it off again.
        RecorderSupportManager.getInstance().setSupportEnabled(true);
        RecordedTitleUtil.logActivity(activity, "Mobile");
    }

    @Override
    public void setupPlayer() {
        // Device info is fetched first. Playback then starts with the server attribute and
        // streamingResultListener, whose onMetadata leads to startStreaming.
        fetchDeviceInfo(() -> player.startPlayback(
                deviceId,
                serverName,
                DeviceRecordUtils.getServerAttribute(deviceRecord),
                streamingResultListener
        ));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // deviceId must be set before the record lookup and before the connect sequence, which
        // both use it.
        deviceId = ((RecStreamingData) playerData).getDeviceId();
        serverName = ((RecStreamingData) playerData).getRecordedContentId();

        cornerMode = ((RecStreamingData) playerData).isCornerSetup();

        // If the lookup throws, the fragment is removed and onCreate returns before player is set
        // or the sequence starts.
        try {
            var remoteClientManager = ((TvSideView) getActivity().getApplication()).getRemoteClientManager();
            deviceRecord = remoteClientManager.getRecord(deviceId);
        } catch (IllegalArgumentException e) {
            removeFragment();
            return;
        }
        player = ((TvSideView) activity.getApplication()).getPlayerManager();
        // Starts the chain of base setup, then playerSetupCallback, then streamingCallback, then
        // setupPlayer.
        startSequence(playerSetupCallback);
    }
}
