/*
 * Plays a video item loaded through DtcpLoader. onCreate reads the storage index and video id from
 * the launching intent and shows an error and stops if the item or its stream source is missing.
 * Otherwise it picks the start position and installs a MovePlayerController fragment, which
 * reports back through the callback from createControllerListener. startPlayback and pausePlayback
 * check PlayerStatus before acting. The current position goes to the shared PlaybackResumeStore on
 * pause, error, Back and the up button, and the stored position is cleared when playback
 * completes.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.player.PlaybackResumeStore;
import com.draratro.tvsideview.common.player.execution.state.AudioDualMonoLogger;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.dtcpplayer.DtcpChapterHelper;
import com.draratro.tvsideview.dtcpplayer.DtcpPlayerSession;
import com.draratro.tvsideview.dtcpplayer.PlayerStatus;
import com.draratro.tvsideview.dtcpplayer.TvsPlayerConstants.PlayerOperationType;
import com.draratro.tvsideview.dtcpplayer.content.DtcpContentInfo;
import com.draratro.tvsideview.dtcpplayer.content.DtcpLoader;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginError;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants.PlayerPluginErrorType;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.task.TaskRunner;

import java.util.List;

import jp.co.prirolix.dlna.ContentVideoItem;

public class MovePlayerActivity extends PlayerActivityBase implements View.OnClickListener, MovePlayerHost {

    static final String TAG = MovePlayerActivity.class.getSimpleName();

    /**
     * Marks an intent extra that was not supplied, for both the storage index and the resume
     * point.
     */
    private static final int NO_POSITION = -1;

    PlaybackResumeStore playbackManager;
    private DtcpChapterHelper dtcpHelper;

    int videoId;
    int storageIndex;

    private DtcpLoader dtcpLoader;

    private DtcpContentInfo contentItem;

    AudioReceiver audioReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dtcpLoader = new DtcpLoader(context);
        playbackManager = PlaybackResumeStore.getInstance();

        videoId = getIntent().getIntExtra("video_id", 0);
        storageIndex = getIntent().getIntExtra("storage_index", NO_POSITION);
        int resumePoint = getIntent().getIntExtra("video_resume_point", NO_POSITION);

        // A null result means the item could not be loaded. The error times out after 2000 ms, and
        // the method returns before the controller is ever created.
        contentItem = dtcpLoader.loadContent(storageIndex, videoId);
        if (contentItem == null) {
            PlayerPluginError error = new PlayerPluginError(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER,
                    1000,
                    1002);
            error.setTimeout(2000);
            error.setMessage(ErrorMessages.build(context, storageIndex, videoId));
            showError(error, R.string.IDMR_TEXT_ERRMSG_WATCH);
            return;
        }

        // playerSession is an inherited field; without a stream source there is nothing to play.
        playerSession = contentItem.getStreamSource();
        if (playerSession == null) {
            showError(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER,
                    1000,
                    1000, R.string.IDMR_TEXT_ERRMSG_WATCH);
            return;
        }

        dtcpHelper = DtcpChapterHelper.getInstance();
        // chapterIndex stays 0 when the item has no chapter names. This value becomes the
        // controller's maxChapter argument, and 0 hides the chapter counter and makes chapter
        // skipping do nothing.
        int chapterIndex = 0;
        List<String> chapterInfoList = contentItem.getChapterNames();
        if (chapterInfoList != null) {
            chapterIndex = dtcpHelper.findChapterIndex(chapterInfoList);
        }

        int resumePosition = contentItem.getResumePosition();
        // An explicit resume point from the intent wins over the one stored with the content. For
        // example, an extra of 60000 starts at 60000, while a missing extra (-1) falls back to
        // getResumePosition.
        int startPosition = resumePoint != NO_POSITION ? resumePoint : resumePosition;
        playbackManager.setResumePosition(startPosition);

        // Taps on the video area reach onClick, which toggles playback.
        contentView.setOnClickListener(this);

        controller = MovePlayerController.newInstance(contentItem.getTitle(), chapterIndex);
        controller.setVideoView(videoView);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Using replace rather than add keeps a single controller in the container.
        transaction.replace(R.id.controller, controller);
        transaction.commit();

        // The stream source is attached to DtcpPlayerSession only when the inherited
        // sessionEnabled flag is set.
        if (sessionEnabled) {
            DtcpPlayerSession.attach(playerSession);
        }

        loadedItem = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A receiver is registered on each start and unregistered on stop. It reacts to audio
        // becoming noisy and to the screen turning off.
        if (audioReceiver == null) {
            audioReceiver = new AudioReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(audioReceiver, intentFilter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A position of 0 is skipped, so a pause before playback has moved writes nothing to the
        // store.
        if (videoView != null && videoView.getCurrentPosition() != 0) {
            playbackManager.saveResumePosition(videoView.getCurrentPosition());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Progress updates stop before the receiver is removed. The field is nulled so that
        // onDestroy and the next onStart both see the receiver as gone.
        stopUpdates();
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // onStop has normally unregistered and nulled the receiver already. This check avoids a
        // second unregisterReceiver, which would throw IllegalArgumentException.
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Detaching and reattaching the same controller makes it rebuild its view for the new
        // configuration while the retained fragment instance keeps its fields.
        transaction.detach(controller);
        transaction.attach(controller);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void finishPlayer() {
        DevLog.v(TAG, "finishPlayer");
        // Content execution is stopped first. Then the finish action is queued, audio focus is
        // released and the result code is chosen from resultOk.
        stopExecution();
        runOnFinish(new FinishAction(this));
        audioManager.abandonAudioFocus(audioFocusListener);
        if (resultOk)
            setResultCode(Activity.RESULT_OK);
        else
            setResultCode(Activity.RESULT_CANCELED);
    }

    @Override
    protected boolean isSeekable() {
        return false;
    }

    @Override
    protected int getPlayerType() {
        return -1;
    }

    @Override
    protected void stopExecution() {
        // Content execution is stopped in the session manager only while the dual-mono logger is
        // enabled, using the same storage index and video id as onCreate.
        if (AudioDualMonoLogger.isEnabled()) {
            DevLog.v(TAG, "isExecution true");
            TvSideView tvSideView = (TvSideView) getApplication();
            tvSideView.getSessionManager().stopContentExecution(storageIndex, videoId);
        }
    }

    @Override
    protected Operation.Type getPlayOperationType() {
        return Operation.Type.PLAY_DL_FILE;
    }

    @Override
    protected Operation.Type getStopOperationType() {
        return Operation.Type.STOP_DL_FILE;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();

        // After the base preparation, the controller reads the now-known duration and starts its
        // progress timer. A paused status saved by onError is restored afterwards by pausing
        // again.
        prepareSession();

        MovePlayerController movePlayerController = (MovePlayerController) controller;
        movePlayerController.updateDuration();

        if (savedStatus != null) {
            if (savedStatus == PlayerStatus.Pause
                    || savedStatus == PlayerStatus.Seek_Pause) {
                pausePlayback();
            }
        }
    }

    @Override
    public void onCompletion() {
        DevLog.v(TAG, "onCompletion call");
        stopUpdates();

        ((MovePlayerController) controller).stopProgressTimer();

        // Finished content has no resume point, so the stored one is cleared before the base
        // completion handling runs.
        playbackManager.clearResumePosition();

        super.onCompletion();
    }

    @Override
    public boolean onError(int what, int extra) {
        DevLog.v(TAG, "onError call");
        stopUpdates();
        // The position is saved before the base error handling runs. status is then copied to
        // savedStatus so onPrepared can restore a pause, and returning true marks the error as
        // handled.
        playbackManager.saveResumePosition(videoView.getCurrentPosition());

        super.onError(what, extra);

        savedStatus = status;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DevLog.v(TAG, "onOptionsItemSelected call");
        if (item.getItemId() == android.R.id.home) {
            // The up button saves the position the same way Back does in dispatchKeyEvent.
            playbackManager.saveResumePosition(videoView.getCurrentPosition());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public PlayerControllerCallback createControllerListener() {
        return new ControllerCallbackImpl(this);
    }


    /**
     * Starts only when PlayerStatus allows START from the current status. On success, status, the
     * play icon and the logger flag are updated together and true is returned. An
     * IllegalStateException from the video view leaves status unchanged and returns false.
     */
    final boolean startPlayback() {
        boolean result = false;

        if (PlayerStatus.canOperation(status, PlayerOperationType.START)) {
            try {
                videoView.start();
                status = PlayerStatus.Started;
                ((MovePlayerController) controller).setPlayingIcon(true);
                AudioDualMonoLogger.setPlaying(true);

                result = true;
            } catch (IllegalStateException e) {
                DevLog.d(TAG, "start failed");
                if (context != null) {
                    DevLog.toast(context, "start failed");
                }
                DevLog.stacktrace(TAG, e);
            }
        } else {
            DevLog.toast(context, "start failed status : " + status);
        }

        return result;
    }

    /**
     * Follows the same pattern as startPlayback but checks PAUSE, and on success it also saves the
     * current position to the resume store.
     */
    final boolean pausePlayback() {
        boolean result = false;

        if (PlayerStatus.canOperation(status, PlayerOperationType.PAUSE)) {
            try {
                videoView.pause();
                status = PlayerStatus.Pause;
                ((MovePlayerController) controller).setPlayingIcon(false);
                playbackManager.saveResumePosition(videoView.getCurrentPosition());
                AudioDualMonoLogger.setPlaying(false);
                result = true;
            } catch (IllegalStateException e) {
                DevLog.d(TAG, "pause failed");
                if (context != null) {
                    DevLog.toast(context, "pause failed");
                }
                DevLog.stacktrace(TAG, e);
            }
        } else {
            DevLog.toast(context, "pause failed status : " + status);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the content area toggle playback.
        if (v.getId() == R.id.content_relative) {
            togglePlayback();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        DevLog.v(TAG, "dispatchKeyEvent call");
        // Only the release of Back is acted on, so the position is saved once per press before the
        // base class handles the key.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                DevLog.v(TAG, "KeyEvent.KEYCODE_BACK");
                stopUpdates();
                playbackManager.saveResumePosition(videoView.getCurrentPosition());
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void loadVideoItem(ContentVideoItem videoItem) {
        // A null item is logged and ignored. Otherwise the buffering state is shown and
        // LoadItemTask runs through the shared TaskRunner.
        if (videoItem == null) {
            DevLog.e(TAG, "videoItem is null.");
            return;
        }
        showProgressState(PROGRESS_STATE.BUFFERING);

        TaskRunner taskRunner = TaskRunner.getInstance();
        taskRunner.execute(this, new LoadItemTask(this, videoItem));
    }

    protected void pauseIfPlaying() {
        // Does nothing when the video is not playing. When keepPlaying is set, playback is toggled
        // straight back after the pause.
        if (videoView.isPlaying()) {
            pausePlayback();
            if (keepPlaying) {
                togglePlayback();
            }
        }
    }

}
