/*
 * Streaming sequence for recorded content. onCreate reads the device id, recorded content id and
 * corner flag from RecStreamingData, resolves the device record and starts player setup at once.
 * The listener and callback objects in its fields are each constructed with this sequence.
 * startRecordedStreaming builds the player intent, then checks whether the selected program allows
 * remote or local streaming before launching. startPlayer starts the external player. Cancellation
 * and error both clear the playback monitor's playing flag and remove the fragment.
 */
package com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording;

import android.content.Intent;
import android.os.Bundle;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.player.PlayerManager;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.player.StreamingResultListener;
import com.draratro.tvsideview.common.player.content.info.PlayContentInfo;
import com.draratro.tvsideview.common.player.content.info.PlayerInfoFactory;
import com.draratro.tvsideview.common.player.content.info.PlayerInfoHolder;
import com.draratro.tvsideview.common.recorder.RecorderPlaybackMonitor;
import com.draratro.tvsideview.common.soap.xsrs.ProgramDescription;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.StreamingPlaySequence;
import com.draratro.tvsideview.util.ExternalAppsUtil;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;

/**
 * 録画番組視聴（dlna）のシーケンス<br>
 */
public class RecordedContentStreamingPlaySequence extends StreamingPlaySequence {

    /**
     * Selected-profile value meaning no profile was chosen, in which case createPlayerIntent keeps
     * the extractor it was given.
     */
    public static final int NOT_SET = -1;

    static final String RECORDED_TAG = RecordedContentStreamingPlaySequence.class.getSimpleName();

    PlayerManager player;

    String recordedContentId;

    private static final String SOURCE_RSS = "RSS";

    /**
     * Each callback object is created once per fragment instance with a reference to this
     * sequence. setupCallback is the one passed to player setup in onCreate.
     */
    private final PlayerSetupSequence.SetupListener setupCallback = new RecordedPlayerSetupListener(this);

    final RequestPermissionDialog.PermissionResultListener permissionCallback = new PlaybackPermissionListener(this);

    final ConnectionSequence.Callback playbackCallback = new RecordedConnectionCallback(this);

    final StreamingResultListener resultHandler = new StreamingResultHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentId = ((RecStreamingData)playerData).getDeviceId();
        recordedContentId = ((RecStreamingData)playerData).getRecordedContentId();
        isCornerSetup = ((RecStreamingData)playerData).isCornerSetup();

        try {
            // An unknown device makes this lookup throw IllegalArgumentException. The sequence
            // then removes itself and returns before player or setup is touched, so player stays
            // null.
            deviceRecord = ((TvSideView)getActivity().getApplication()).getDeviceRecordManager().getDeviceRecord(contentId);
        } catch (IllegalArgumentException e) {
            cancelSequence();
            return;
        }
        player = ((TvSideView) activity.getApplication()).getPlayerManager();
        startPlayerSetup(setupCallback);
    }

    @Override
    protected void runPreparation() {
        runBeforeTask(new PreparationCallback(this));
    }

    final void startRecordedStreaming(BrowseMetadataInfo info, String protocol,
                                      int extractor, boolean wowzaSupport, ResolutionType startupDialogStatus) {
        // Progress from the preparation step is hidden before any outcome, including the refusal
        // paths below.
        hideProgress();

        ProgramDescription selectedProgram = player.getSelectedProgram();

        PlayContentInfo builder = PlayerInfoFactory.create(((RecStreamingData)playerData).getTitle(), ((RecStreamingData)playerData).getStartTime(),
                ((RecStreamingData)playerData).getChannelId(), deviceRecord, null);
        // Content info is stored in a shared holder before the intent is built, so it stays set
        // even when streaming is then refused.
        PlayerInfoHolder.getInstance().set(builder);

        boolean isRemoteDevice = isRemoteDevice();
        Intent intent = createPlayerIntent(info, protocol, extractor, isRemoteDevice, wowzaSupport, startupDialogStatus);

        // Remote streaming needs the program to allow it and then goes through the expiry check,
        // with the intent in the callback. Local streaming needs only local permission and
        // launches directly. A disallowed case goes to the result handler with the matching
        // StreamingResult.
        if (isRemoteDevice) {
            if (!selectedProgram.isRemoteStreamingAllowed()) {
                resultHandler.onResult(StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE);
            } else {
                checkRemoteAccessExpiry(new RemoteStreamingStartCallback(this, intent));
            }
        } else {
            if (!selectedProgram.isLocalStreamingAllowed()) {
                resultHandler.onResult(StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL);
            } else {
                launchPlayer(intent);
            }
        }
    }

    /* (非 Javadoc)
     * @see com.draratro.tvsideview.ui.sequence.dtcpplayer.PlayerStartSequence#startPlayer(android.content.Intent)
     */
    @Override
    public void startPlayer(Intent intent) {
        // A fragment that is not added cannot start activities, so the call is dropped.
        if (!isAdded()) {
            return;
        }

        // A null intent, for example from createPlayerIntent when no player is available, shows a
        // toast and cancels.
        if (intent == null) {
            ToastHelper.show(activity, R.string.IDMR_CAUTION_CANNOT_PLAYBACK, 0);
            onCancelled();
        } else {
            // SOMCPlayer is first checked to be enabled and is then started without a result.
            // Other players start with REQUEST_CODE_PRIMARY so that the base onActivityResult
            // handles their result, and the monitor is marked as playing.
            if (usesSomcPlayer()) {
                if (!ExternalAppsUtil.isPlayerAppEnabled(activity)) {
                    ToastHelper.showText(activity, getString(R.string.IDMR_TEXT_ERRMSG_APP_DISABLE, ExternalAppsUtil.getPlayerAppName(activity), ExternalAppsUtil.getPlayerAppName(activity)), 0);
                    cancelSequence();
                    return;
                }

                startActivity(intent);
            } else {
                startActivityForResult(intent, REQUEST_CODE_PRIMARY);
                RecorderPlaybackMonitor.getInstance().setPlaying(true);
            }
            // Sent after either launch path, but not when the disabled-app branch has already
            // returned.
            RecordedTitleUtil.notifyPlayback(activity, "Mobile");
        }
    }

    /**
     * Generates Intent for dtcp-ip player
     */
    private Intent createPlayerIntent(BrowseMetadataInfo info, String protocol,
                                      int extractor, boolean isDlna,  boolean wowzaSupport,
                                      ResolutionType startupDialogStatus) {

        // A chosen profile overrides the caller's extractor. With profile 2 the extractor becomes
        // 2; with NOT_SET (-1) it stays as passed.
        int selectedProfile = ((RecStreamingData)playerData).getSelectedProfile();

        if (selectedProfile != NOT_SET) {
            extractor = selectedProfile;
        }

        Intent playerIntent = null;
        // isDlna receives the remote-device flag from startRecordedStreaming. When no player is
        // available, the exception is logged and null is returned, which startPlayer treats as a
        // playback failure.
        try {
            playerIntent = player.createStreamingIntent(deviceRecord, info.getUri(), protocol, extractor, ((RecStreamingData)playerData).getObjectId(),
                    isDlna, ((RecStreamingData)playerData).getChannelId(), wowzaSupport, getSessionId(), startupDialogStatus);
        } catch (PlayerSelector.NoPlayerAvailableException e) {
            Logger.e(activity, "No Player is avialable for this media server");
        }
        return playerIntent;
    }

    @Override
    protected void onCancelled() {
        // Clears the playing flag set by startPlayer before the fragment removes itself. onError
        // takes this same path.
        RecorderPlaybackMonitor.getInstance().setPlaying(false);
        cancelSequence();
    }

    @Override
    protected void onError() {
        onCancelled();
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE_PRIMARY;
    }

}
