/*
 * Plays a recorded program from a device record through the inherited player, wiring in a
 * PlaybackControlFragment2 controls fragment, a resolution spinner and a shared resume-position
 * store. onCreate loads the saved position, builds the controls fragment and the resolution
 * preference; onPlaybackReady fetches two map blobs when in local mode, then starts
 * DeweyInitializeManager, whose success callback sets auth info and content on a worker thread.
 * Pause, stop, error, completion and resolution changes write the current position into
 * resumePositionStore, bounded by duration when both isRemote and isLocalMode hold, and onStop and
 * finish persist it under the device UUID and videoTitleId. A resolution change may first go
 * through XsrsRecorderClient.recordNow, whose listener either commits the new resolution and
 * restarts playback or reverts to storedResolution. An inner broadcast receiver pauses playback on
 * audio-becoming-noisy and screen-off.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.avbase.player.PlayerInfo.DeviceAuthInfo;
import com.draratro.avbase.player.PlayerInfo.DlnaContentInfo;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.device.nasne.NasneClient;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.common.remoteaccess.PortForwardManager;
import com.draratro.tvsideview.common.remoteaccess.PortMapping;
import com.draratro.tvsideview.dtcpplayer.PlayerStatus;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.TvsPlayerConstants;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.draratro.tvsideview.util.ToastUtil;

import app.activitylog.ActionLogTask;
import app.player.PtsTable;
import app.player.ResolutionPreference;
import browse.PlaybackPosition;
import browse.VideoCodecSupport;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Serves as the controls fragment's ListenerProvider by handing out a fresh PlaybackListener, and
 * as the click listener for the content layout.
 */
public class RecProgramSonyPlayerActivity extends TvsPlayerActivity implements PlaybackControlFragment2.ListenerProvider, View.OnClickListener {

    public static final String TAG = "RecProgramSonyPlayerActivity";
    /**
     * Used for more than seeking: it is the controls auto-hide delay, the near-end threshold below
     * which a position is marked pending instead of stored, and the reconnect delay for 1080i
     * outside local mode.
     */
    public static final int SEEK_DELAY_MS = 5000;

    public PlaybackPosition resumePositionStore;
    public PtsTable selectionHelper;
    /**
     * Fallback resolution restored by showErrorAndRestore when an upgrade fails; captured in
     * onCreateOptionsMenu and refreshed each time onNotSupported commits a resolution.
     */
    public ResolutionType storedResolution;
    public NoiseAndScreenOffReceiver noiseReceiver;
    public String videoTitleId = null;
    /**
     * Delay handed to startPlaybackAfter by onNotSupported; applyResolution sets it to
     * SEEK_DELAY_MS or 0 before each change.
     */
    public int extraDelayMs = 0;

    /**
     * Receives the outcome of recordNow from applyResolution; applyResolution also calls
     * onNotSupported directly when no upgrade is needed, so onNotSupported is the common commit
     * path.
     */
    public final XsrsRecorderClient.StreamingListener streamingCallback = new XsrsRecorderClient.StreamingListener() {
        @Override
        public void onResult(StreamingResult streamingResult) {
            hideProgress();

            // Default for any result not listed below, so an unlisted value shows the generic
            // playback-failed message.
            int message = R.string.rec_program_play_failed;

            switch (streamingResult) {
                case CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING:
                    message = R.string.streaming_dubbing;
                    break;
                case CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP:
                    message = R.string.streaming_setup;
                    break;
                case CAN_NOT_STREAMING_PLAY_BECAUSE_DLNA_DLF:
                    message = R.string.streaming_dlna_busy;
                    break;
                case CAN_NOT_STREAMING_PLAY_BECAUSE_RECORDING:
                    message = R.string.streaming_recording;
                    break;
                case CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING:
                    message = R.string.streaming_re_encoding;
                    break;
                case CAN_NOT_STREAMING_PLAY_BECAUSE_POWER_STATE:
                    message = R.string.streaming_power_state;
                    break;
            }

            // Whatever message was picked, the resolution is reverted and playback restarted at
            // the previous quality.
            showErrorAndRestore(message);
        }

        @Override
        public void onNotSupported() {
            hideProgress();

            // The newly committed resolution becomes the fallback for the next failed upgrade.
            storedResolution = resolutionType;
            // Keeps the spinner index and the saved per-playbackMode preference in step with the
            // committed resolution.
            setSelectedIndex(resolutionStore.getCode(resolutionType));
            resolutionStore.saveResolution(appContext, playbackMode, resolutionType);

            onPlaybackPaused();
            // For example, after switching to res_1080i_avc outside local mode extraDelayMs is
            // 5000, so the restart waits five seconds.
            startPlaybackAfter(extraDelayMs);
        }

        public final void showErrorAndRestore(int i) {
            ToastUtil.showToast(appContext, i, Toast.LENGTH_LONG);

            //録画アップグレードに失敗したので前の解像度に戻す
            resolutionType = storedResolution;
            // Moves the spinner to the reverted value's index in resolutions so the UI matches
            // what is played.
            resolutionSpinner.setSelection(resolutions.indexOf(resolutionType));

            onStartPlayback();
        }
    };

    /**
     * Back handling on API 33 and later: while controls are shown only backPressed is flagged;
     * otherwise the player is exited.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    @Override
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            public void onBackInvoked() {
                if (isControlsShown()) {
                    backPressed = true;
                } else {
                    backPressed = false;
                    // The callback removes itself before exiting so a further back gesture does
                    // not re-enter it.
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                    exitPlayer();
                }
            }
        };
    }

    /**
     * Returns true only when PlayerStatus allows PAUSE and no IllegalStateException is thrown; the
     * player's pause is called only when getPlayStatus reports 2, but playerStatus becomes Pause
     * either way.
     */
    public final boolean pausePlayback() {
        if (PlayerStatus.canOperation(playerStatus, TvsPlayerConstants.PlayerOperationType.PAUSE)) {
            try {
                if (player.getPlayStatus() == 2) {
                    player.pause();
                }
                playerStatus = PlayerStatus.Pause;

                // save resume position
                if (isRemote && isLocalMode){
                    // Remote playback in local mode stores the position bounded by duration; every
                    // other mode stores it as is.
                    resumePositionStore.setPositionBounded(player.getCurrentPosition(), player.getDuration());
                } else {
                    resumePositionStore.setPosition(player.getCurrentPosition());
                }

                // Action logging stays off while paused; onControlsShown turns it back on when a
                // seek resumes playing.
                ActionLogTask.setEnabled(false);

                return true;
            } catch (IllegalStateException ex){
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads resolutionType as the newly chosen value and storedResolution as the old one. Because
     * && binds tighter than ||, a move from res_mp4 to any listed lower resolution always needs an
     * upgrade, while a move from a 1080i type, for example res_1080i_avc to res_480p, needs one
     * only when the device is not BDR10GorLater. A 1080i target depends on BDR15GorLater, and any
     * other target returns false.
     */
    public final boolean needsResolutionUpgrade() {
        switch (resolutionType) {
            case res_1080i_mpeg2:
            case res_1080i_avc:
                return DeviceType.isBDR15GorLater(deviceRecord.getDeviceType());

            case res_720p:
            case res_480p:
            case res_480p_low:
            case res_480p_high:
            case res_360p:
            case res_180p:
                return storedResolution == ResolutionType.res_mp4
                        || (storedResolution == ResolutionType.res_1080i_mpeg2
                        || storedResolution == ResolutionType.res_1080i_avc)
                        && !DeviceType.isBDR10GorLater(deviceRecord.getDeviceType());
        }

        return false;
    }

    //NoiseAndScreenOffReceiver & focus loss pause
    public void pauseIfPlaying() {
        // Nothing is done when the player is not playing, so a paused or stopped player is left as
        // it is.
        if (player.isPlaying()) {
            pausePlayback();

            if (controlsHidden) {
                // When controls were hidden they are brought back so the paused state can be seen
                // and resumed.
                toggleSystemUi();
            }
        }
    }

    /**
     * Removes the temporary port forward; success needs no action, failure posts the
     * TV_SIDEVIEW_PLAYER 3000/4000 error dialog.
     */
    public final void unmapPort(PortForwardManager manager, PortMapping request) {
        manager.removePortForward(request).subscribe(
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postPlayerErrorWithDialog(
                                PlayerPluginErrorConstants.PlayerPluginErrorType.TV_SIDEVIEW_PLAYER,
                                3000,
                                4000,
                                R.string.player_error_3000_4000);
                    }
                });
    }

    @Override
    public void resumeAfterFocus(){
    }

    @Override
    public void pauseForFocusLoss() {
        pauseIfPlaying();
    }

    @Override
    public void prepareContentAsync() {

        int seekPos = resumePositionStore.getPosition();

        int status;
        if (needsAudioFocus) {
            status = player.timeSearch(seekPos);
        } else {
            status = player.play(seekPos);
        }

        if (status != 0) {
            postPlayerErrorWithDialog(
                    PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER,
                    1000,
                    status,
                    playbackUtil.getPrepareErrorMessageId(status, isLocalMode));
        } else {
            if (needsAudioFocus) {
                playerStatus = PlayerStatus.Pause;
            } else {
                playerStatus = PlayerStatus.Started;
                audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            // Duration update is posted to the UI thread because this method runs on a worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Relies on controlsListener being the PlaybackControlFragment2 created in
                    // onCreate.
                    PlaybackControlFragment2 controls = (PlaybackControlFragment2)controlsListener;
                    controls.onDurationChanged();
                }
            });
        }
    }

    // SonyPlayerActivityBase
    @Override
    public void onPlaybackReady() {
        // Chooses one of three paths: remote in local mode fetches maps through a port forward,
        // local non-remote fetches them from the server URL, and non-local goes straight to
        // initialization.
        showProgress(PROGRESS_STATE.COMMUNICATING);
        final DlnaContentInfo dlnaFile = buildStreamParams();

        // Final so the anonymous classes below can capture it; true only for the two 1080i types
        // and passed to both map requests.
        final boolean captured1080i;
        final DeweyInitializeManager.InitializeCallback callback = new DeweyInitializeManager.InitializeCallback() {
            @Override
            public void onSuccess() {
                final DeviceAuthInfo authInfo = createPlayerConfig();
                // The player calls may block, so they run on a new thread instead of the
                // initialization callback's thread.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // With needsAudioFocus set, auth and setContent are skipped and
                                // the saved position is prepared directly; the flag is cleared
                                // afterwards.
                                if (needsAudioFocus) {
                                    prepareContentAsync();
                                    needsAudioFocus = false;
                                    return;
                                }

                                // Auth info must be accepted before content is set; each nonzero
                                // status stops the sequence with an error dialog.
                                int status = player.setDeviceAuthInfo(authInfo);

                                if (status != 0) {
                                    postPlayerErrorWithDialog(
                                            PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER,
                                            1000,
                                            status,
                                            playbackUtil.getPrepareErrorMessageId(status, isLocalMode));
                                } else {
                                    showProgress(PROGRESS_STATE.AUTHENTICATING);

                                    status = player.setContent(dlnaFile);

                                    if (status != 0) {
                                        postPlayerErrorWithDialog(
                                                PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER,
                                                1000,
                                                status,
                                                playbackUtil.getPrepareErrorMessageId(status, isLocalMode));
                                    } else {
                                        // The thread ends here with the player in Preparing.
                                        playerStatus = PlayerStatus.Preparing;
                                    }
                                }
                            }
                        }).start();
            }

            @Override
            public void onFailure(DeweyInitializeManager.DeweyInitializeStatus status) {
                // The code is the enum ordinal, so the third DeweyInitializeStatus constant
                // reports code 2 under type 6000.
                int type = 6000;
                int code = status.ordinal();
                int messageId = DeweyInitializeManager.toDetailMessageId(status);

                postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.DEWEY_INITIALIZE_MANAGER, type, code, messageId);
            }
        };

        if (resolutionType == ResolutionType.res_1080i_mpeg2 || resolutionType == ResolutionType.res_1080i_avc) {
            captured1080i = true;
        } else {
            captured1080i = false;
        }

        if (isLocalMode) {
            if (isRemote) {
                final PortForwardManager manager = PortForwardManager.getInstance();
                // The mapping is built from the device record and must be removed afterwards with
                // unmapPort on both completion and error.
                final PortMapping request = manager.createMapping(deviceRecord);

                manager.addPortForward(request)
                        .flatMap(new Func1<Integer, Observable<Pair<byte[], byte[]>>>() {
                            @Override
                            public Observable<Pair<byte[], byte[]>> call(Integer port) {
                                // Queries go to the loopback address on the forwarded port
                                // returned by addPortForward.
                                NasneClient client = new NasneClient("127.0.0.1", deviceRecord.getMacAddress());
                                Observable<byte[]> seMap = client.getSeMapDataOnPort(videoTitleId, captured1080i, port.intValue());
                                Observable<byte[]> pmtMap = client.getPmtMapOnPort(videoTitleId, captured1080i, port.intValue());

                                // combineLatest pairs the latest value of each stream; the Pair is
                                // built with pmtMap first and seMap second, which is the argument
                                // order passed to setMapData below.
                                return Observable.combineLatest(seMap, pmtMap, new Func2<byte[], byte[], Pair<byte[], byte[]>>() {
                                            @Override
                                            public Pair<byte[], byte[]> call(byte[] seMap, byte[] pmtMap) {
                                                return new Pair<>(pmtMap, seMap);
                                            }
                                });
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Pair<byte[], byte[]>>() {
                                    @Override
                                    public void call(Pair<byte[], byte[]> results) {
                                        dlnaFile.setMapData(results.first, results.second);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // On failure the forward is removed and an error is shown;
                                        // initialization is not started.
                                        unmapPort(manager, request);

                                        postPlayerErrorWithDialog(
                                                PlayerPluginErrorConstants.PlayerPluginErrorType.TV_SIDEVIEW_PLAYER,
                                                3000,
                                                4000,
                                                R.string.player_error_3000_4000);
                                    }
                                }, new Action0() {
                                    @Override
                                    public void call() {
                                        // Initialization starts only on completion, after the map
                                        // data has been set and the forward removed.
                                        unmapPort(manager, request);
                                        DeweyInitializeManager.initializeAsync(appContext.getApplicationContext(), "8.3.0", callback);
                                    }
                            }
        );
            } else {
                // Without remote access the maps come straight from the device's server URL, so no
                // port forward is needed.
                String serverUrl = DeviceRecordUtils.getServerUrl(deviceRecord);
                NasneClient client = new NasneClient(serverUrl, deviceRecord.getMacAddress());
                Observable.combineLatest(client.getSeMapData(videoTitleId, captured1080i), client.getPmtMap(videoTitleId, captured1080i), new Func2<byte[], byte[], Pair<byte[], byte[]>>() {
                    @Override
                    public Pair<byte[], byte[]> call(byte[] seMap, byte[] pmtMap) {
                        return new Pair<>(pmtMap, seMap);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<byte[], byte[]>>() {
                    @Override
                    public void call(Pair<byte[], byte[]> results) {
                        dlnaFile.setMapData(results.first, results.second);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postPlayerErrorWithDialog(
                                PlayerPluginErrorConstants.PlayerPluginErrorType.TV_SIDEVIEW_PLAYER,
                                3000,
                                4000,
                                R.string.player_error_3000_4000);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        DeweyInitializeManager.initializeAsync(appContext.getApplicationContext(), "8.3.0", callback);
                    }
                });
            }
        } else {
            // Non-local mode uses no map data and initializes immediately.
            DeweyInitializeManager.initializeAsync(appContext.getApplicationContext(), "8.3.0", callback);
        }
    }

    @Override
    public PlaybackControlFragment2.PlaybackListener getPlaybackListener() {
        return new PlaybackControlFragment2.PlaybackListener() {
            @Override
            public void onClick() {
                // Only one MSG_HIDE_CONTROLS is pending at a time; each click restarts its
                // SEEK_DELAY_MS countdown.
                if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
                Message msg = new Message();
                msg.what = MSG_HIDE_CONTROLS;
                uiHandler.sendMessageDelayed(msg, SEEK_DELAY_MS);
            }

            @Override
            public void onBeforeSeek() {
                // The first seek records whether playback was running, by play status 2 or
                // Started, or not; a seek already in progress keeps its recorded state so
                // onControlsShown restores the original one.
                showProgress(PROGRESS_STATE.BUFFERING);

                if (playerStatus != PlayerStatus.Seek_Started && playerStatus != PlayerStatus.Seek_Pause) {
                    if (player.getPlayStatus() == 2 || playerStatus == PlayerStatus.Started) {
                        playerStatus = PlayerStatus.Seek_Started;
                    } else {
                        playerStatus = PlayerStatus.Seek_Pause;
                    }
                }
                onPlaybackPaused();
            }

            @Override
            public void onControlsShown() {
                // Ends a seek on the UI thread: Seek_Started resumes with focus and logging,
                // Seek_Pause pauses again; other states are left untouched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerStatus == PlayerStatus.Seek_Started) {
                            playerStatus = PlayerStatus.Started;

                            audioManager.requestAudioFocus(audioFocusListener,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                            ActionLogTask.setEnabled(true);

                        } else if (playerStatus == PlayerStatus.Seek_Pause) {
                            pausePlayback();
                        }
                    }
                });

                // Runs on the calling thread, so it may execute before the posted runnable.
                onSaveState();
            }

            @Override
            public void onBackPressed() {
                // Toggles by play status: 2 pauses and 14 plays; playerStatus changes only when
                // the player returns 0, and any other play status does nothing.
                if (player.getPlayStatus() == 2) {
                    int status = player.pause();
                    if (status == 0) {
                        playerStatus = PlayerStatus.Pause;
                    }
                } else if (player.getPlayStatus() == 14) {
                    int status = player.play();
                    if (status == 0) {
                        playerStatus = PlayerStatus.Started;
                        audioManager.requestAudioFocus(audioFocusListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                }
            }

            @Override
            public void onSeekingChanged(boolean seeking) {
                // While seeking auto-hide is off and any pending hide is cancelled; when seeking
                // ends a single hide is scheduled SEEK_DELAY_MS later unless one is already
                // queued.
                if (seeking) {
                    autoHideDisabled = true;

                    if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                    }
                } else {
                    autoHideDisabled = false;

                    if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        // No need to setup again the already set timer
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_HIDE_CONTROLS;
                        uiHandler.sendMessageDelayed(msg, SEEK_DELAY_MS);
                    }
                }
            }
        };
    }

    @Override
    public void finish() {
        // The position is persisted before super.finish tears the screen down.
        PlaybackPosition store = resumePositionStore;
        // If onCreate returned early the store was never set, so nothing is saved; a null
        // deviceRecord also skips the save.
        if (store != null) {
            DeviceRecord target = deviceRecord;
            if (target != null) {
                store.savePosition(appContext, target.getUuid(), videoTitleId);
            }
        }
        onSaveState();
        super.finish();
    }

    @Override
    public void onSaveState(){
        // The position reaches the player manager only after ActionLogTask's threshold is reached
        // and while a player exists.
        if (ActionLogTask.isThresholdReached() && player != null) {
            ((TvSideView) getApplication()).getPlayerManager().seekToPosition(udn, videoTitleId, player.getCurrentPosition(), player.getDuration());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only taps on the content layout toggle the system UI; other views are ignored.
        if (id == R.id.content_layout) {
            toggleSystemUi();
        }
    }

    @Override
    public void onCompletion() {
        // Duration and position are read before super.onCompletion, which may change the player's
        // state.
        int duration = player.getDuration();
        int position = player.getCurrentPosition();

        onPlaybackPaused();

        ((PlaybackControlFragment2)controlsListener).stopUpdates();
        super.onCompletion();

        // Near the end the position is marked pending and sent to the player manager, for example
        // duration 600000 and position 597000 differ by 3000, which is under 5000; otherwise it is
        // stored as usual.
        if (duration - position < SEEK_DELAY_MS) {
            resumePositionStore.markPending();
            ((TvSideView) getApplication()).getPlayerManager().seekToPosition(udn, videoTitleId, position, duration);
        } else {
            if (isRemote && isLocalMode) {
                resumePositionStore.setPositionBounded(position, duration);
            } else {
                resumePositionStore.setPosition(position);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Detaching and re-attaching the controls fragment rebuilds its view for the new
        // configuration; commitAllowingStateLoss avoids an exception if state was already saved.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.detach(controlsListener);
        fragmentTransaction.attach(controlsListener);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a device record or browse info setup stops here, leaving the stores, controls
        // and resolution preference null.
        if (deviceRecord == null || browseInfo == null) {
            return;
        }

        selectionHelper = PtsTable.getInstance();
        resumePositionStore = PlaybackPosition.getInstance();

        // The initial selection index comes from PtsTable loading cached durations, and only for
        // non-remote playback; otherwise it stays 0.
        int selected = 0;
        if (!isRemote) {
            ArrayList<Integer> ptsList = ((TvSideView) getApplication()).getPlayerManager().getCache().getDurations();
            if (ptsList != null) {
                selected = selectionHelper.load(ptsList);
            }
        }

        videoTitleId = getIntent().getStringExtra("video_title_id");
        // The saved position for this title is loaded before the controls and resolution spinner
        // are built.
        resumePositionStore.restorePosition(appContext, udn, videoTitleId);

        contentLayout.setOnClickListener(this);

        controlsListener = PlaybackControlFragment2.newInstance(title, selected, isRemote);
        // The fragment is given the player so it can read position and duration.
        controlsListener.attachPlayer(player);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.playback_controls, controlsListener);
        fragmentTransaction.commit();

        // Resolution choices depend on track info, codec support, MPEG-2 support, remote mode and
        // whether the device is BDR12GorLater.
        resolutionStore = ResolutionPreference.createFromTracksExtended(browseInfo.getInfo(),
                VideoCodecSupport.isPlayable(appContext, browseInfo), VideoCodecSupport.isMpeg2Supported(), isRemote, DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()));
        setupResolutionSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The resolution in effect when the menu is built becomes the fallback for upgrades.
        boolean ret = super.onCreateOptionsMenu(menu);
        storedResolution = resolutionType;
        return ret;
    }

    @Override
    public void onDestroy() {
        // Nulling after unregistering prevents a second unregister, which Android rejects with an
        // IllegalArgumentException.
        if (noiseReceiver != null) {
            unregisterReceiver(noiseReceiver);
            noiseReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onError(int error) {
        // The position is saved before super.onError, and previousPlayerStatus is captured before
        // the base handling can change playerStatus.
        int position = player.getCurrentPosition();

        onPlaybackPaused();

        if (isRemote && isLocalMode) {
            resumePositionStore.setPositionBounded(position, player.getDuration());
        } else {
            resumePositionStore.setPosition(position);
        }

        previousPlayerStatus = playerStatus;

        super.onError(error);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // A receiver for noisy-audio and screen-off is registered on every start, matched by the
        // unregister in onStop.
        super.onStart();

        // A receiver instance is created when none is held; onStop, onDestroy or a screen-off clears it.
        if (noiseReceiver == null){
            noiseReceiver = new NoiseAndScreenOffReceiver();
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(noiseReceiver, iFilter);

    }

    @Override
    public void onStop() {

        // The receiver is unregistered first so no broadcast arrives while the player is being
        // stopped.
        if (noiseReceiver != null) {
            unregisterReceiver(noiseReceiver);
            noiseReceiver = null;
        }

        if (player != null) {

            // pause playback and save resume position
            if (isRemote) {
                player.stop();
                if (isLocalMode) {
                    player.unsetContent();
                }
            } else {
                if (player.isPlaying()) {
                    player.pause();
                }
            }

            // save resume position
            int position = player.getCurrentPosition();
            // A position of 0 skips the save entirely, leaving the stored position unchanged.
            if (position != 0) {
                int duration = player.getDuration();

                // Within SEEK_DELAY_MS of the end the position is marked pending instead of
                // stored, as in onCompletion.
                if (duration - position < SEEK_DELAY_MS) {
                    resumePositionStore.markPending();
                } else {
                    if (isRemote && isLocalMode) {
                        resumePositionStore.setPositionBounded(position, duration);
                    } else {
                        resumePositionStore.setPosition(position);
                    }
                }

                DeviceRecord target = deviceRecord;
                if (target != null) {
                    resumePositionStore.savePosition(appContext, target.getUuid(), videoTitleId);
                }
            }
        }

        // Runs even when there is no player.
        onPlaybackPaused();

        super.onStop();
    }

    @Override
    public void onPlayingChanged(final boolean playing) {
        // The play icon is a view change, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PlaybackControlFragment2) controlsListener).setPlayIcon(playing);
            }
        });
    }

    @Override
    public void applyResolution(ResolutionType selected) {
        //前の画質の位置を保存
        if (player.isPlaying() || player.getPlayStatus() == 14) {
            if (isRemote && isLocalMode) {
                resumePositionStore.setPositionBounded(player.getCurrentPosition(), player.getDuration());
            } else {
                resumePositionStore.setPosition(player.getCurrentPosition());
            }
        }
        if (resolutionType != selected) {
            resolutionType = selected;

            // The status before the switch is kept so it can be used after playback restarts.
            previousPlayerStatus = playerStatus;

            // 1080i*への変更時は5秒待ってから接続
            if (!isLocalMode && (selected == ResolutionType.res_1080i_avc || selected == ResolutionType.res_1080i_mpeg2)) {
                 // For example, picking res_1080i_mpeg2 outside local mode gives a 5000 ms wait
                 // before reconnecting.
                 extraDelayMs = SEEK_DELAY_MS;
            } else {
                 extraDelayMs = 0;
            }

            //録画アップグレード
            if (!isLocalMode && needsResolutionUpgrade()) {

                // Upgrade path: the player is stopped first, then recordNow requests the URL for
                // the new resolution, and the result arrives in streamingCallback.
                showProgress(PROGRESS_STATE.GONE);
                stopPlayerThen(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        XsrsRecorderClient.getInstance().recordNow(hostActivity, udn, videoTitleId, browseInfo.getUrlFor(resolutionType), streamingCallback);
                    }
                });
                return;
            }
            // No upgrade needed, so the new resolution is committed and playback restarted
            // directly.
            streamingCallback.onNotSupported();
        }
    }

    @Override
    public Operation.Type getStartOperationType() {
        // Start operation is logged as remote or local play.
        return (isRemote)? Operation.Type.PLAY_REMOTE : Operation.Type.PLAY;
    }

    @Override
    public Operation.Type getRemoteOperationType() {
        // Stop operation is logged as remote or local stop.
        return (isRemote)? Operation.Type.STOP_REMOTE : Operation.Type.STOP;
    }

    /**
     * Inner class so it can reach pauseIfPlaying and the noiseReceiver field of the activity.
     */
    public class NoiseAndScreenOffReceiver extends BroadcastReceiver {
        public NoiseAndScreenOffReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pauseIfPlaying();
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                pauseIfPlaying();

                // After a screen-off the receiver unregisters itself, so no further broadcasts
                // arrive until onStart registers a new one.
                if (noiseReceiver != null) {
                    unregisterReceiver(noiseReceiver);
                    noiseReceiver = null;
                }
            }
        }
    }
}
