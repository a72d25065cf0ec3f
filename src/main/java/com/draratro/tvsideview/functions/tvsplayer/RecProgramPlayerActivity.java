/*
 * Plays a recorded program. onCreate loads the chapter times into the chapter helper, seeds the
 * resume store from the launching intent, installs a RecProgramPlayerController fragment and
 * builds the player session through DtcpPlayerFactory. The playback position goes to
 * PlaybackResumeStore wherever playback can stop: onPause, pause, the back key, any options item,
 * error and completion. When both isRemote and supportsDuration are set it is saved with the
 * duration through saveRemotePosition; otherwise savePosition is used. finishPlayer commits the
 * stored point under the device UDN and titleId. A resolution menu choice updates
 * currentResolution and then either runs recorderListener or queues a ResolutionChangeTask,
 * depending on checkServiceStatus2.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.auth.AuthenticationManager;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.PlaybackResumeStore;
import com.draratro.tvsideview.common.player.PlayerSourceUtil;
import com.draratro.tvsideview.common.player.log.state.AudioDualMonoLogger;
import com.draratro.tvsideview.common.recorder.RecorderListener;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.dtcpplayer.DtcpChapterHelper;
import com.draratro.tvsideview.dtcpplayer.DtcpPlayerFactory;
import com.draratro.tvsideview.dtcpplayer.DtcpPlayerSession;
import com.draratro.tvsideview.dtcpplayer.PlayerStatus;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.TvsPlayerConstants.PlayerOperationType;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;

import jp.co.prirolix.dlna.ContentVideoItem;

public class RecProgramPlayerActivity extends PlayerActivityBase2 implements View.OnClickListener, ControllerHost {

    static final String TAG = RecProgramPlayerActivity.class.getSimpleName();

    /**
     * Singleton fetched in onCreate. Every position save in this class writes to it, and
     * finishPlayer commits it.
     */
    PlaybackResumeStore resumeStore;
    /**
     * Receives the chapter list in onCreate. The controller also calls
     * DtcpChapterHelper.getInstance for its chapter lookups.
     */
    private DtcpChapterHelper dtcpChapterHelper;
    /**
     * Read from the "video_title_id" extra. Used as the key when committing the resume point and
     * when reporting a playback stop.
     */
    String titleId = null;

    /**
     * Resolution in effect before a menu change. onCreateOptionsMenu copies it from
     * currentResolution, and checkServiceStatus2 compares it with the newly chosen value.
     */
    ResolutionType resolution;
    /**
     * Non-null only while registered: created in onStart and set back to null on unregister, so
     * unregister never runs twice for one registration.
     */
    NoisyScreenOffReceiver noisyScreenOffReceiver;

    /**
     * Runs from onOptionsItemSelected when a resolution change takes the recorder path instead of
     * the queued ResolutionChangeTask.
     */
    final RecorderListener recorderListener = new RecorderEventHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dtcpChapterHelper = DtcpChapterHelper.getInstance();

        // Store to save paused position beyond Activity lifecycle
        resumeStore = PlaybackResumeStore.getInstance();

        // Stays 0 when there is no chapter list. The controller receives it as maxChapter and
        // hides its chapter views and skips unless it is above 0.
        int chapter = 0;
        ArrayList<Integer> chapterTimes = ((TvSideView) getApplication()).getPlaybackInfoManager().getCurrentInfo().getChapterList();
        if (chapterTimes != null) {
            chapter = dtcpChapterHelper.setChapters(chapterTimes);
        }

        // With no extra the resume point is 0.
        resumeStore.setResumePoint(getIntent().getIntExtra("video_resume_point", 0));
        titleId = getIntent().getStringExtra("video_title_id");

        contentView.setOnClickListener(this);

        // The chapter count from setChapters becomes the controller's maxChapter. The video view
        // is handed over before the fragment is committed.
        playerController = RecProgramPlayerController.newInstance(title, chapter, isRemote);
        playerController.setVideoView(videoView);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.controller, playerController);
        fragmentTransaction.commit();

        // The final flag is true only when the remote device type is BDR12G.
        playerSession = DtcpPlayerFactory.createPlayer(device, PlayerSourceUtil.getSource(context, mediaPath), PlayerSourceUtil.getDefaultSource(), isRemote, remoteDevice.getDeviceType() == DeviceType.BDR12G);

        initPlayer();

        // The session is opened only when both supportsDuration and dtcpAvailable hold.
        if (supportsDuration && dtcpAvailable) {
            DtcpPlayerSession.open(device);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A receiver instance is created when none is registered.
        if (noisyScreenOffReceiver == null) {
            noisyScreenOffReceiver = new NoisyScreenOffReceiver(this);
        }
        // One receiver gets both audio-becoming-noisy and screen-off. It is registered on each
        // onStart and unregistered in onStop, which keeps the calls paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(noisyScreenOffReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null) {
            // A position of 0 is not saved, so whatever the store already holds is kept.
            if (videoView.getCurrentPosition() != 0) {
                if (isRemote && supportsDuration) {
                    resumeStore.saveRemotePosition(videoView.getCurrentPosition(), videoView.getDuration());
                } else {
                    resumeStore.savePosition(videoView.getCurrentPosition());
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (noisyScreenOffReceiver != null) {
            this.unregisterReceiver(noisyScreenOffReceiver);
            noisyScreenOffReceiver = null;
        }
        // The player is released each time the activity stops. onPause runs before onStop, so the
        // position has already been read from the live player.
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        // After a normal onStop the receiver is already null and this block does nothing; it only
        // matters if onDestroy is reached while still registered.
        if (noisyScreenOffReceiver != null) {
            this.unregisterReceiver(noisyScreenOffReceiver);
            noisyScreenOffReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Detaching and reattaching the controller destroys and re-creates its view, so the layout
        // is re-inflated for the new configuration. The fragment's fields survive and refill the
        // views. commitAllowingStateLoss lets this run even after state has been saved.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.detach(playerController);
        fragmentTransaction.attach(playerController);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void finishPlayer() {
        DevLog.d(TAG, "finishPlayer call");
        // Persists the resume point under this device's UDN and titleId before logging the stop
        // and handing off to the base class.
        resumeStore.commitResumePoint(context, device.getUdn(), titleId, resumePoint);
        logStop();
        super.finishPlayer();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        hideProgress();
        ((RecProgramPlayerController)playerController).setLayoutPadding();

        // lastStatus is set before a resolution change or after an error. If playback was paused
        // then, the re-prepared player is paused again so it does not start playing on its own.
        if (lastStatus != null && (lastStatus == PlayerStatus.Pause || lastStatus == PlayerStatus.Seek_Pause)) {
            pausePlayback();
        }
    }

    @Override
    public void onCompletion() {
        // Duration and position are captured before releasePlayer, so they describe the session
        // that just ended.
        int duration = videoView.getDuration();
        int currentPosition = videoView.getCurrentPosition();
        releasePlayer();
        ((RecProgramPlayerController)playerController).stopProgressTimer();
        super.onCompletion();

        DevLog.d(TAG, "duration : " + duration);
        DevLog.d(TAG, "currentPosition : " + currentPosition);

        // 残り5秒未満で終了した場合はresumePointを削除
        if ((duration - currentPosition) < 5000) {
            // Example: with a duration of 3,600,000 ms and a position of 3,597,000 ms, 3,000 ms
            // remain, so the point is cleared; at 3,590,000 ms, 10,000 ms remain and the position
            // is saved.
            resumeStore.clearPosition();
        } else {
            if (isRemote && supportsDuration) {
                resumeStore.saveRemotePosition(currentPosition, duration);
            } else {
                resumeStore.savePosition(currentPosition);
            }
        }
    }

    @Override
    public boolean onError(int what, int extra) {
        DevLog.d(TAG, "onError call");
        DevLog.d(TAG, "what : " + what + ", extra : " + extra);

        // The position is read before release and then saved, so a retry can resume from the same
        // point.
        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        releasePlayer();

        if (isRemote && supportsDuration) {
            resumeStore.saveRemotePosition(currentPosition, duration);
        } else {
            resumeStore.savePosition(currentPosition);
        }

        // Remembers the status at failure so that onPrepared can restore a paused state when the
        // player is prepared again.
        lastStatus = status;

        super.onError(what, extra);
        // Returning true reports the error as handled.
        return true;
    }

    @Override
    public ControllerListener createControllerListener() {
        return new ControllerCallback(this);
    }

    /**
     * Starts only when PlayerStatus.canOperation allows START from the current status. If
     * videoView.start throws IllegalStateException, status and the icon stay unchanged and the
     * method returns false. On success it sets the AudioDualMonoLogger flag that logStop checks.
     */
    final boolean startPlayback() {
        DevLog.d(TAG, "changePauseToStart() call");
        boolean result = false;

        if (PlayerStatus.canOperation(status, PlayerOperationType.START)) {
            try {
                videoView.start();
                status = PlayerStatus.Started;
                ((RecProgramPlayerController)playerController).setPlaying(true);
                AudioDualMonoLogger.setExecution(true);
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
     * Mirrors startPlayback for PAUSE and also saves the position on success, so a paused point
     * survives the activity being killed. It returns false if the status forbids pausing or
     * videoView.pause throws.
     */
    final boolean pausePlayback() {
        DevLog.d(TAG, "changeStartToPause() call");
        boolean result = false;

        if (PlayerStatus.canOperation(status, PlayerOperationType.PAUSE)) {
            try {
                videoView.pause();
                status = PlayerStatus.Pause;
                ((RecProgramPlayerController)playerController).setPlaying(false);

                // ポーズ時も再生位置を保存
                if (isRemote && supportsDuration) {
                    resumeStore.saveRemotePosition(videoView.getCurrentPosition(), videoView.getDuration());
                } else {
                    resumeStore.savePosition(videoView.getCurrentPosition());
                }

                // Clearing the flag means a logStop after a pause does not report
                // onPlaybackStopped.
                AudioDualMonoLogger.setExecution(false);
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
        if (v.getId() == R.id.content_relative) {
            togglePlayer();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Acts only on ACTION_DOWN, so one press saves once. The position is saved and the player
        // released before super handles the key, which may finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // KEYCODE_BACKの場合、ここでresumePointを保存
            if (isRemote && supportsDuration) {
                resumeStore.saveRemotePosition(videoView.getCurrentPosition(), videoView.getDuration());
            } else {
                resumeStore.savePosition(videoView.getCurrentPosition());
            }
            releasePlayer();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void playItem(ContentVideoItem video) {
        // Shows the authenticating state; playback of the item continues in AuthenticationCallback
        // once authentication answers.
        setProgressState(PlayerActivityBase.PROGRESS_STATE.AUTHENTICATING);
        AuthenticationManager.getInstance().authenticate(this, new AuthenticationCallback(this, video));
    }

    protected void pauseIfPlaying() {
        // Does nothing when not playing. After pausing, a pending toggle is applied.
        if (videoView.isPlaying()) {
            pausePlayback();
            if (hasPendingToggle) {
                togglePlayer();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // update resolution
        resolution = currentResolution;

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // currentPositionはvideoViewから取得
        if (isRemote && supportsDuration) {
            // The position is saved for every options item, including ids that fall through to
            // super below.
            resumeStore.saveRemotePosition(videoView.getCurrentPosition(), videoView.getDuration());
        } else {
            resumeStore.savePosition(videoView.getCurrentPosition());
        }

        boolean result = true;
        boolean isResolutionChanging = true;

        int id = item.getItemId();
        // Each resolution branch follows one pattern. Choosing the current resolution clears
        // isResolutionChanging, so nothing reloads. Choosing another one updates the menu icon and
        // currentResolution. Example: from res_720p, picking menu_480p sets res_480p and the 480p
        // icon.
        if (id == R.id.menu_1080i_mpeg2) {
            if (currentResolution == ResolutionType.res_1080i_mpeg2) {
                isResolutionChanging = false;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_1080i);
                currentResolution = ResolutionType.res_1080i_mpeg2;
            }

        } else if (id == R.id.menu_1080i_avc) {
            if (currentResolution == ResolutionType.res_1080i_avc) {
                isResolutionChanging = false;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_1080i);
                currentResolution = ResolutionType.res_1080i_avc;
            }

        } else if (id == R.id.menu_720p) {
            if (currentResolution == ResolutionType.res_720p) {
                isResolutionChanging = false;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_720p);
                currentResolution = ResolutionType.res_720p;
            }

        } else if (id == R.id.menu_480p) {
            if (currentResolution == ResolutionType.res_480p) {
                isResolutionChanging = false;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_480p);
                currentResolution = ResolutionType.res_480p;
            }

        } else if (id == R.id.menu_360p) {
            if (currentResolution == ResolutionType.res_360p) {
                isResolutionChanging = false;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_360p);
                currentResolution = ResolutionType.res_360p;
            }

        } else if (id == R.id.menu_180p) {
            if (currentResolution == ResolutionType.res_180p) {
                isResolutionChanging = false;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_180p);
                currentResolution = ResolutionType.res_180p;
            }

        } else if (id == R.id.menu_mp4) {
            if (currentResolution == ResolutionType.res_mp4) {
                isResolutionChanging = false;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_kaiteki);
                currentResolution = ResolutionType.res_mp4;
            }

        } else {
            // Ids that are not resolutions go to super and skip the resolution-change logic.
            return super.onOptionsItemSelected(item);
        }

        if (isResolutionChanging) {
            // Captured so that onPrepared re-pauses if playback was paused before the switch.
            lastStatus = status;
            // The recorder path runs when supportsDuration is set or checkServiceStatus2 is false.
            // Otherwise the progress state becomes PREPARED and a ResolutionChangeTask is queued
            // through runWhenReady.
            if (supportsDuration || !checkServiceStatus2()) {
                recorderListener.execute();
            } else {
                setProgressState(PlayerActivityBase.PROGRESS_STATE.PREPARED);
                runWhenReady(new ResolutionChangeTask(this));
            }
        }
        return result;
    }

    /**
     * Returns true only when the new resolution is 720p or lower and either the previous one was
     * res_mp4, or it was a 1080i type and the device is not BDR10GorLater. Example: 1080i_avc to
     * 480p on a BDR10GorLater device gives false. mp4 to 360p gives true. Any switch to 1080i or
     * mp4 gives false.
     */
    private boolean checkServiceStatus2() {
        DevLog.d(TAG, "checkServiceStatus() call");
        boolean result = true;
        // 720p以下への切り替え時のみ、切り替え前の解像度と機種で判定する
        switch (currentResolution) {
            case res_720p:
            case res_480p:
            case res_360p:
            case res_180p:
                if (resolution != ResolutionType.res_mp4) {
                    if (resolution == ResolutionType.res_1080i_mpeg2 || resolution == ResolutionType.res_1080i_avc) {
                        result = DeviceType.isBDR10GorLater(remoteDevice.getDeviceType()) ? false : true;
                    } else {
                        result = false;
                    }
                }
                break;
            default:
                result = false;
                break;
        }

        DevLog.d(TAG, "checkServiceStatus() result : " + result);
        return result;
    }

    @Override
    protected void logStop() {
        // Reports a stop only while the flag set by startPlayback is still on, that is, not after
        // a pause.
        if (AudioDualMonoLogger.isExecution()) {
            DevLog.v(TAG, "isExecution true");
            ((TvSideView) getApplication()).getPlaybackInfoManager().onPlaybackStopped(serviceKey, titleId);
        }
    }

    @Override
    protected Operation.Type getPlayOperation() {
        // The play and stop operation types differ only by isRemote.
        return isRemote ? Operation.Type.PLAY_REMOTE : Operation.Type.PLAY;
    }

    @Override
    protected Operation.Type getStopOperation() {
        return isRemote ? Operation.Type.STOP_REMOTE : Operation.Type.STOP;
    }
}
