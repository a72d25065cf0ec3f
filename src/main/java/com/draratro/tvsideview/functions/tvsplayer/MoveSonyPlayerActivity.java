/*
 * Plays a stored recording picked by the "video_id" and "storage_index" intent extras, and starts
 * from a saved position. onCreate restores the position, looks up the recording, parses its
 * comma-separated integer list and builds the control fragment and speed spinner. onPlaybackReady
 * then opens the source on a background thread, passing auth info first and the content second.
 * prepareContentAsync starts or positions playback at the restored point. Callbacks from the
 * control fragment, the spinner and the lifecycle share playerStatus, playSpeed and resumeManager.
 * The position is saved on stop, and a move is requested once ActionLogTask reports its threshold.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.fragment.app.FragmentTransaction;

import app.activitylog.ActionLogTask;
import app.player.PlaySpeedPreference;
import app.player.PtsTable;
import browse.PlaybackPosition;

import com.draratro.avbase.player.PlayerInfo.ContentInfo2;
import com.draratro.avbase.player.PlayerInfo.DeviceAuthInfo;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.dtcpplayer.PlayerStatus;
import com.draratro.tvsideview.dtcpplayer.TvsPlayerConstants;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;

import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.functions.Func1;

/**
 * Acts as the ControlHost for PlaybackControlFragment. It is also the click listener for taps on
 * the content layout.
 */
public class MoveSonyPlayerActivity extends SonyPlayerActivityBase implements PlaybackControlFragment.ControlHost, View.OnClickListener {

    public static final String logTag = "MoveSonyPlayerActivity";

    /**
     * Read from the "video_id" extra and defaults to 0. Together with storageIndex it selects both
     * the content info and the stored resume position.
     */
    public int videoId;

    /**
     * Read from the "storage_index" extra and defaults to -1.
     */
    public int storageIndex;

    /**
     * Shared singleton holding the resume position. Pause, error, options and stop paths set it,
     * and onStop and stopPlayback persist it.
     */
    public PlaybackPosition resumeManager;

    /**
     * Null whenever the receiver is not registered. onStart registers it, while onStop, screen-off
     * and onDestroy unregister it and set it back to null.
     */
    public NoisyReceiver noisyReceiver;

    /**
     * Persists a spinner index, and only for non-normal speeds. A tap on the speed label restores
     * the selection from it.
     */
    public PlaySpeedPreference deviceHelper;

    public TextView speedLabel;

    public Spinner speedSpinner;

    /**
     * Last accepted spinner index. It is used to undo a selection made while the controls are
     * shown.
     */
    public int spinnerPosition;

    public View speedContainer;

    /**
     * Loaded with the parsed integer list, but only when that list is not null.
     */
    public PtsTable trackSelector;

    /**
     * Speed as a percentage, where 100 is normal. Spinner indexes map as 0 to 70, 2 to 130, 3 to
     * 150, 4 to 200, and anything else to 100.
     */
    public int playSpeed = 100;

    /**
     * Five entries built from the INFO_053_00x strings, which the dropdown rows show. The closed
     * spinner view shows the matching _LABEL string instead.
     */
    public class PlaySpeedAdapter extends ArrayAdapter<String> {
        public final LayoutInflater inflater;

        public PlaySpeedAdapter(Context context, int resource, int in) {
            super(context, resource, in, new String[] {
                    context.getString(R.string.INFO_053_001),
                    context.getString(R.string.INFO_053_002),
                    context.getString(R.string.INFO_053_003),
                    context.getString(R.string.INFO_053_004),
                    context.getString(R.string.INFO_053_005)
            });
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, and otherwise inflates a new row with no
            // parent.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sony_player_toolbar_addon_speed_row, null);
            }

            TextView label = (TextView) convertView.findViewById(R.id.speed);
            int stringId;
            // Position 1, and any index outside 0 to 4, falls to the default label. This matches
            // the 100% default in the speed mapping.
            switch(position) {
                case 0:
                    stringId = R.string.INFO_053_001_LABEL;
                    break;
                case 2:
                    stringId = R.string.INFO_053_003_LABEL;
                    break;
                case 3:
                    stringId = R.string.INFO_053_004_LABEL;
                    break;
                case 4:
                    stringId = R.string.INFO_053_005_LABEL;
                    break;
                default:
                    stringId = R.string.INFO_053_002_LABEL;

            }
            label.setText(stringId);
            return convertView;
        }

    }

    @Override
    public boolean isRemoteSession() {
        // Always false, so the controls treat this as a local session.
        return false;
    }

    /**
     * Locking disables both the label and the spinner and switches the label to the disabled
     * colour. The base class then handles its own controls.
     */
    @Override
    public void setControlsLocked(boolean locked) {
        speedLabel.setClickable(!locked);
        speedLabel.setEnabled(!locked);
        if (locked) {
            speedLabel.setTextColor(getResources().getColor(R.color.speed_label_text_disabled, getTheme()));
        } else {
            speedLabel.setTextColor(getResources().getColor(R.color.speed_label_text, getTheme()));
        }
        speedSpinner.setClickable(!locked);
        speedSpinner.setEnabled(!locked);
        super.setControlsLocked(locked);
    }

    @Override
    public void prepareContentAsync() {
        int result;
        int position = resumeManager.getPosition();
        // When needsAudioFocus is set, the player is positioned with timeSearch and the status
        // becomes Pause, with no audio focus requested. Otherwise play starts at the position, the
        // status becomes Started and focus is requested.
        if(needsAudioFocus) {
            result = player.timeSearch(position);
        } else {
            result = player.play(position);
        }

        // A non-zero result is an error code mapped to a message id. In that case playerStatus and
        // audio focus are left untouched.
        if (result != 0) {
            postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER, 1000, result, playbackUtil.getPrepareErrorMessageId(result, true));
            return;
        }

        if(needsAudioFocus) {
            playerStatus = PlayerStatus.Pause;
        } else {
            playerStatus = PlayerStatus.Started;
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // This method can run on the background thread started in onPlaybackReady. The fragment is
        // therefore updated on the UI thread. The cast holds because onCreate installs a
        // PlaybackControlFragment.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PlaybackControlFragment fragment = (PlaybackControlFragment) controlsListener;
                fragment.updateDuration();
            }

        });
    }

    @Override
    @TargetApi(33)
    public OnBackInvokedCallback getBackCallback() {
        // While the controls are shown, Back only sets backPressed. Otherwise the callback
        // unregisters itself, so later Back events are not caught here, and then leaves the
        // player.
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                if (isControlsShown()) {
                    backPressed = true;
                } else {
                    backPressed = false;
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                    exitPlayer();
                }
            }
        };
    }

    /**
     * Splits the recording's string on commas and parses each token, so "0,1500,3000" gives [0,
     * 1500, 3000]. A null string returns null. A non-integer token, including the single empty
     * token from "", makes parseInt throw NumberFormatException, and the blocking call rethrows
     * it.
     */
    public List<Integer> parseSpeedList() {
        if (recordingInfo.getImageUrl() == null) {
            return null;
        }
        Observable<Integer> obv = Observable.just(recordingInfo.getImageUrl()).flatMap(new Func1<String, Observable<? extends String>>() {

            @Override
            public Observable<? extends String> call(String s) {
                return Observable.from(s.split(","));
            }
        }).map(new Func1<String, Integer>() {

            @Override
            public Integer call(String s) {
                return Integer.parseInt(s);
            }
        });

        // toList gathers every parsed value into one list. toBlocking returns it on the calling
        // thread.
        return obv.toList().toBlocking().firstOrDefault(null);
    }

    @Override
    public void onPlaybackReady() {
        // Buffering is shown even when the method then returns early because recordingInfo is
        // null.
        showProgress(PROGRESS_STATE.BUFFERING);

        if (recordingInfo == null)
            return;

        // Both objects are built on the calling thread before the worker starts, and the worker
        // only reads them.
        final ContentInfo2 contentInfo = createLocalSource();
        final DeviceAuthInfo authInfo = createPlayerConfig();

        // If needsAudioFocus is set, the worker only runs prepareContentAsync and clears the flag.
        // Otherwise it passes auth info and then content to the player, and stops at the first
        // non-zero result.
        Thread openLocalSourceAsync = new Thread(new Runnable() {

            @Override
            public void run() {
                int result = 0;
                if (needsAudioFocus) {
                    prepareContentAsync();
                    needsAudioFocus = false;
                    return;
                }

                result = player.setDeviceAuthInfo(authInfo);
                if (result != 0) {
                    postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER, 1000, result, playbackUtil.getPrepareErrorMessageId(result, true));
                    return;
                }

                result = player.setContent(contentInfo);
                if (result != 0) {
                    // An HD recording gets the dialog with the mapped message. Any other recording
                    // gets a fixed message string and the codes 3000 and 4000.
                    if (recordingInfo.isHd()) {
                        postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER, 1000, result, playbackUtil.getPrepareErrorMessageId(result, true));

                    } else {
                        postPlayerError(PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER, 3000,
                                4000, R.string.STRD_GEN_011_5009);
                    }
                    return;
                }

                // Reached only when both player calls returned 0.
                playerStatus = PlayerStatus.Preparing;

            }
        });
        openLocalSourceAsync.start();

    }

    @Override
    public PlaybackControlFragment.ControlListener getControlListener() {
        return new PlaybackControlFragment.ControlListener() {

            @Override
            public void onClick() {
                // Each click re-arms MSG_HIDE_CONTROLS for 5 s. Removing the pending one first
                // keeps at most one queued.
                if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
                Message msg = new Message();
                msg.what = MSG_HIDE_CONTROLS;
                uiHandler.sendMessageDelayed(msg, 5000L);
            }

            @Override
            public void onSeekPreview() {
                Objects.toString(playerStatus);
                player.getPlayStatus();

                showProgress(PROGRESS_STATE.BUFFERING);

                if (playerStatus != PlayerStatus.Seek_Started && playerStatus != PlayerStatus.Seek_Pause) {
                    if (player.getPlayStatus() == 2) {
                        playerStatus = PlayerStatus.Seek_Started;
                    } else if (playerStatus == PlayerStatus.Started) {
                        playerStatus = PlayerStatus.Seek_Started;
                    } else {
                        playerStatus = PlayerStatus.Seek_Pause;
                    }
                }
                onPlaybackPaused();

                Objects.toString(playerStatus);
                player.getPlayStatus();
            }

            @Override
            public void onScrubbing(boolean status) {
                // Scrubbing suspends MSG_HIDE_CONTROLS. On release it is re-armed only if none is
                // queued, avoiding duplicates.
                if (status) {
                    autoHideDisabled = true;
                    if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                    }
                } else {
                    autoHideDisabled = false;
                    if (!uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        Message msg = new Message();
                        msg.what = MSG_HIDE_CONTROLS;
                        uiHandler.sendMessageDelayed(msg, 5000L);
                    }
                }
            }

            @Override
            public void onPlayPause() {
                Objects.toString(playerStatus);
                player.getPlayStatus();

                if (player.getPlayStatus() == 2 || player.getPlayStatus() == 8) {
                    if (player.pause() == 0) {
                        playerStatus = PlayerStatus.Pause;
                    }

                } else if (player.getPlayStatus() == 14) {
                    int result;
                    // A non-normal speed resumes through fastForward(1) plus setPlaySpeed. The two
                    // results are OR-ed, so either non-zero result (for example 0 | 5 = 5) leaves
                    // the status and focus unchanged.
                    if (playSpeed != 100) {
                        result = player.fastForward(1);
                        result |= player.setPlaySpeed(playSpeed);
                    } else {
                        result = player.play();
                    }

                    if (result == 0) {
                        playerStatus = PlayerStatus.Started;
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                }

                Objects.toString(playerStatus);
                player.getPlayStatus();
            }

            @Override
            public void onControlsShown() {
                Objects.toString(playerStatus);
                player.getPlayStatus();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // This runs later on the UI thread, so onSaveState below may run
                        // before it.
                        if (playerStatus == PlayerStatus.Seek_Started) {
                            playerStatus = PlayerStatus.Started;
                            if (playSpeed != 100) {
                                player.fastForward(1);
                                player.setPlaySpeed(playSpeed);
                            }
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            ActionLogTask.setEnabled(true);

                        } else if (playerStatus == PlayerStatus.Seek_Pause) {
                            requestPause();

                        }
                    }
                });
                // This can request a move when the ActionLogTask threshold has been reached.
                onSaveState();
                Objects.toString(playerStatus);
                player.getPlayStatus();
            }

        };
    }

    /**
     * Works only when PlayerStatus allows PAUSE. It calls player.pause only for status 2 or 8, but
     * sets Pause, saves the position and disables ActionLogTask in every allowed case. On
     * IllegalStateException it returns false, and any assignments made before the throwing call
     * stay.
     */
    private boolean requestPause() {
        if (PlayerStatus.canOperation(playerStatus, TvsPlayerConstants.PlayerOperationType.PAUSE)) {
            try {
                if (player.getPlayStatus() == 2 || player.getPlayStatus() == 8) {
                    player.pause();
                }
                playerStatus = PlayerStatus.Pause;
                resumeManager.setPosition(player.getCurrentPosition());
                ActionLogTask.setEnabled(false);
                return true;
            } catch (IllegalStateException e) {
                return false;
            }
        }
        Objects.toString(playerStatus);
        return false;
    }

    @Override
    public void stopPlayback() {
        onSaveState();
        stopPlayerThen(new CompletionCallback() {

            @Override
            public void onComplete() {
                resumeManager.savePositionById(appContext, storageIndex, videoId);
            }

        });
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onSaveState() {
        if (ActionLogTask.isThresholdReached()) {
            ((TvSideView)getApplication()).getDtcpMoveLauncher().requestMove(videoId, storageIndex);
        }
    }

    @Override
    public void pauseForFocusLoss() {
        pauseForInterruption();
    }

    @Override
    public void resumeAfterFocus() {
        return;
    }

    /**
     * Does nothing unless the player is playing. It toggles the system UI only when controlsHidden
     * is set.
     */
    public void pauseForInterruption() {
        if (player.isPlaying()) {
            requestPause();
            if (controlsHidden) {
                toggleSystemUi();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on content_layout are handled, and they toggle the system UI.
        switch (v.getId()) {
            case R.id.content_layout:
                toggleSystemUi();
                break;
        }
    }

    @Override
    public void onCompletion() {
        onPlaybackPaused();
        ((PlaybackControlFragment) controlsListener).stopProgressTimer();

        resumeManager.markPending();
        super.onCompletion();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and then reattaching the same fragment rebuilds its view for the new
        // configuration. commitAllowingStateLoss lets this commit even after state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.detach(controlsListener);
        transaction.attach(controlsListener);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. recordingInfo must be set before parseSpeedList and newInstance read
        // it, and the player is attached before the transaction commits.
        super.onCreate(savedInstanceState);
        isDualOutput = true;

        videoId = getIntent().getIntExtra("video_id", 0);
        storageIndex = getIntent().getIntExtra("storage_index", -1);

        resumeManager = PlaybackPosition.getInstance();
        resumeManager.restorePositionById(appContext, storageIndex, videoId);

        TvSideView tvSideView = (TvSideView)appContext.getApplicationContext();
        // The lookup result's moveInfo is used directly as the recording for the rest of the
        // activity.
        recordingInfo = tvSideView.getFeatureManager().findContentInfoByPosition(storageIndex, videoId).moveInfo;

        trackSelector = PtsTable.getInstance();
        List<Integer> speeds = parseSpeedList();
        if (speeds != null) {
            trackSelector.load(speeds);
        }
        contentLayout.setOnClickListener(this);
        // The fragment receives the recording label and the number of parsed values, which is 0
        // when there is no list.
        controlsListener = PlaybackControlFragment.newInstance(recordingInfo.getLabel(), speeds != null ? speeds.size() : 0);

        controlsListener.attachPlayer(player);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.play_scene, controlsListener);
        transaction.commit();

        // Reports the play start together with the recording's scrambled flag.
        ActionLogManager.getInstance().reportOdekakePlayStart(recordingInfo.isScrambled());

        deviceHelper = new PlaySpeedPreference(this);
        speedLabel = (TextView) toolbar.findViewById(R.id.speed_label);
        // A tap swaps the label for the spinner and preselects the stored index. setSelection can
        // then fire onItemSelected.
        speedLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                speedLabel.setVisibility(View.GONE);
                speedSpinner.setVisibility(View.VISIBLE);
                spinnerPosition = deviceHelper.getPlaySpeed();
                speedSpinner.setSelection(deviceHelper.getPlaySpeed());
            }

        });

        PlaySpeedAdapter adapter = new PlaySpeedAdapter(this, R.layout.sony_player_toolbar_addon_speed_row, R.id.speed);
        speedSpinner = (Spinner) toolbar.findViewById(R.id.speed_spinner);
        speedSpinner.setAdapter(adapter);
        // Has three cases. A non-focusable spinner swallows the selection: it only records the
        // position and becomes focusable. While the controls are shown, the selection is undone
        // and focus is cleared, so the undo's own callback is swallowed too. Otherwise the speed
        // is applied.
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection while the spinner is not focusable only records the position
                if (!speedSpinner.isFocusable()) {
                    speedSpinner.setFocusable(true);
                    spinnerPosition = position;
                } else if (isControlsShown()) {
                    speedSpinner.setFocusable(false);
                    speedSpinner.setSelection(spinnerPosition);
                } else {
                    spinnerPosition = position;

                    ActionLogUtil.PlaySpeedValue actionLogPlaySpeed;

                    // For example, position 3 gives playSpeed 150 and PLAYSPEED_150.
                    switch (position) {
                        case 0:
                            playSpeed = 70;
                            actionLogPlaySpeed = ActionLogUtil.PlaySpeedValue.PLAYSPEED_70;
                            break;
                        case 2:
                            playSpeed = 130;
                            actionLogPlaySpeed = ActionLogUtil.PlaySpeedValue.PLAYSPEED_130;
                            break;
                        case 3:
                            playSpeed = 150;
                            actionLogPlaySpeed = ActionLogUtil.PlaySpeedValue.PLAYSPEED_150;
                            break;
                        case 4:
                            playSpeed = 200;
                            actionLogPlaySpeed = ActionLogUtil.PlaySpeedValue.PLAYSPEED_200;
                            break;
                        default:
                            playSpeed = 100;
                            actionLogPlaySpeed = ActionLogUtil.PlaySpeedValue.PLAYSPEED_NORMAL;
                    }

                    // Applied at once unless the player status is 14. In that state the stored
                    // playSpeed is used when onPlayPause resumes.
                    if (player.getPlayStatus() != 14) {
                        player.fastForward(1);
                        player.setPlaySpeed(playSpeed);
                    }

                    // Choosing normal speed does not overwrite the stored index. If index 3 was
                    // stored and 1 is picked, the next label tap preselects 3 again.
                    if (playSpeed != 100) {
                        deviceHelper.setPlaySpeed(position);
                    }
                    ActionLogManager.getInstance().reportPlaySpeed(actionLogPlaySpeed);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        speedContainer = toolbar.findViewById(R.id.speed_container);
        speedContainer.setVisibility(View.VISIBLE);

        resolutionType = null;
    }

    @Override
    public void onDestroy() {
        // The null check avoids unregistering a receiver already removed on screen-off or stop,
        // which would throw IllegalArgumentException.
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The position is saved before the base class handles the error. previousPlayerStatus is
     * captured afterwards, so it holds the status the base class left.
     */
    @Override
    public void onError(int what) {
        onPlaybackPaused();

        resumeManager.setPosition(player.getCurrentPosition());
        super.onError(what);
        previousPlayerStatus = playerStatus;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The position is kept only while playing or in player status 14, before the base class
        // handles the menu item.
        if(player.isPlaying() || player.getPlayStatus() == 14)
            resumeManager.setPosition(player.getCurrentPosition());

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(player != null) {
            // Pauses only outside multi-window. In multi-window the activity may stay visible, so
            // the pause waits until onStop.
            if(!DeviceCapabilities.isInMultiWindow(this)) {
                if((player.isPlaying())) {
                    player.pause();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reuses an existing receiver object. A new one is registered on every start.
        if (noisyReceiver == null) {
            noisyReceiver = new NoisyReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(noisyReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart registers the receiver again, so it is removed here.
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
        if (player != null) {
            // Applies the pause that onPause skipped in multi-window.
            if (DeviceCapabilities.isInMultiWindow(this)) {
                if ((player.isPlaying())) {
                    player.pause();
                }
            }

            // A position of 0 is never saved, so an earlier stored position is not overwritten
            // with 0.
            if (player.getCurrentPosition() != 0) {
                resumeManager.setPosition(player.getCurrentPosition());
                resumeManager.savePositionById(appContext, storageIndex, videoId);
            }
        }
        onPlaybackPaused();
    }

    @Override
    public void onPlayingChanged(final boolean isPlaying) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PlaybackControlFragment fragment = (PlaybackControlFragment) controlsListener;
                fragment.updatePlayIcon(isPlaying);
            }

        });
    }

    /**
     * Both actions pause playback. Screen-off also unregisters the receiver, so no noisy-audio
     * events arrive until onStart registers it again.
     */
    public class NoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pauseForInterruption();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                pauseForInterruption();
                if (noisyReceiver != null) {
                    unregisterReceiver(noisyReceiver);
                    noisyReceiver = null;
                }
            }
        }

    }

    @Override
    public DeviceAuthInfo createPlayerConfig() {
        DeviceAuthInfo config = new DeviceAuthInfo();
        if (recordingInfo.isHd()) {
            config.setDeviceId(DeweyInitializeManager.getStoredDeviceId(getApplicationContext()));
        } else {

            SharedPreferences pref = getApplicationContext().getSharedPreferences("mac", MODE_PRIVATE);
            String macAddr = pref.getString("addr", null);
            if (macAddr != null) {
                config.setMacAddress(macAddr);
            }
            config.setKeyDirectory(appContext.getFilesDir().getAbsolutePath() + "/");
        }

        return config;
    }

    @Override
    public DeviceRecord getDeviceRecord() {
        return null;
    }

    @Override
    public int getRecordId() {
        return -1;
    }

    @Override
    public Operation.Type getStartOperationType() {
        return Operation.Type.PLAY_DL_FILE;
    }

    @Override
    public Operation.Type getRemoteOperationType() {
        return Operation.Type.STOP_DL_FILE;
    }

    @Override
    public ConnectionType getConnectionType() {
        return null;
    }

}
