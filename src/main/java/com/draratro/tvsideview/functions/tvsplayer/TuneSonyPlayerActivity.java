/*
 * Plays a live TV channel inside the shared player activity. When playback is ready, it
 * initializes DeweyInitializeManager (skipped when both local and remote), then on a worker thread
 * sends the device auth info and the channel to the player, in that order. prepareContentAsync
 * then plays a content info. In local, non-remote mode that info carries stream PIDs fetched
 * through NasneClient for the last channel URL. A resolution change restarts playback and
 * suppresses one expected error, and a screen-off broadcast stops the player.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.window.OnBackInvokedCallback;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.databind.JsonNode;
import com.draratro.avbase.player.PlayerInfo;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.device.nasne.NasneClient;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.dtcpplayer.PlayerStatus;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Objects;

import app.player.ResolutionPreference;
import browse.VideoCodecSupport;

public class TuneSonyPlayerActivity extends TvsPlayerActivity implements View.OnClickListener {
    public static final String TAG = "TuneSonyPlayerActivity";
    /**
     * Created on the first onStartPlayback and registered there; unregistered and set to null
     * either in onDestroy or after a screen-off stop, so whichever runs first leaves the other
     * nothing to do.
     */
    public ScreenOffReceiver screenOffReceiver;
    /**
     * Content passed to player.play; it is reused across prepareContentAsync calls until a new
     * channel is set, which clears it so the next call rebuilds it.
     */
    public PlayerInfo.EeContentInfo pendingPlayer = null;
    /**
     * URL of the last channel given to setChannel; createStreamInfo reads it in local, non-remote
     * mode.
     */
    public String currentUrl = null;
    /**
     * Created in onCreate and re-attached on every configuration change.
     */
    public TvStationFragment mTvStationFallbackFragment;
    /** Set by applyResolution so that one result 5 of the restart it starts is not shown. */
    public boolean ignoreErrorCode = false;

    public static String getKeyName() {
        return TAG;
    }

    /**
     * While controls are shown, back only sets backPressed; otherwise the callback unregisters
     * itself first, so later back gestures are not routed here, and then leaves the player.
     */
    @Override
    @TargetApi(33)
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                if (isControlsShown()) {
                    backPressed = true;
                }
                else {
                    backPressed = false;
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                    exitPlayer();
                }
            }
        };
    }

    @Override
    public void pauseForFocusLoss () {
        // Focus loss mutes rather than pauses; onResume unmutes and requests focus again.
        if (player.isPlaying()) {
            setAudioMute(true);
        }
    }

    @Override
    public void resumeAfterFocus () {
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void exitPlayer() {
        // Pause bookkeeping runs before the base class tears the player down.
        onPlaybackPaused();
        super.exitPlayer();
    }

    @Override
    public void prepareContentAsync() {
        // Builds content only when none is pending; for example, isLocalMode true and isRemote
        // false queries PIDs for currentUrl, and every other combination uses an empty info.
        if (pendingPlayer == null) {
            pendingPlayer = isLocalMode && !isRemote ? createStreamInfo(currentUrl) : new PlayerInfo.EeContentInfo();
        }

        int result = player.play(pendingPlayer);

        if (result != 0) {
            // Only one result 5 is swallowed per resolution switch, since the flag is cleared
            // here; any other non-zero result also clears it and shows the error dialog.
            if(result == 5 && ignoreErrorCode == true) {
                // Expected while the resolution is being switched
                ignoreErrorCode = false;
                return;
            }
            ignoreErrorCode = false;
            postPlayerErrorWithDialog(
                PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER,
                1000,
                result,
                playbackUtil.getPrepareErrorMessageId(result, isLocalMode));

        } else {
            playerStatus= PlayerStatus.Started;
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // Cleared on success too, so a later unrelated result 5 is reported.
            ignoreErrorCode = false;
        }
    }

    @Override
    public void onPlaybackReady() {
        this.showProgress(PROGRESS_STATE.COMMUNICATING);

        // onSuccess builds the channel params and auth config on the calling thread, then does the
        // blocking player calls on a new thread; setChannel is only reached if setDeviceAuthInfo
        // returned 0.
        DeweyInitializeManager.InitializeCallback initializeCallback = new DeweyInitializeManager.InitializeCallback() {
            @Override
            public void onSuccess() {
                final PlayerInfo.DlnaChannelInfo dlnaChannelInfo = buildSimpleParams();
                final PlayerInfo.DeviceAuthInfo deviceAuthInfo = createPlayerConfig();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int ret = player.setDeviceAuthInfo(deviceAuthInfo);
                        if (ret != 0) {
                            getKeyName();
                            postPlayerErrorWithDialog(
                                PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER,
                                1000,
                                ret,
                                playbackUtil.getPrepareErrorMessageId(ret, isLocalMode));
                        } else {
                            showProgress(PROGRESS_STATE.AUTHENTICATING);
                            // Dropping the old content makes the next prepareContentAsync build
                            // fresh info from the new URL.
                            pendingPlayer = null;
                            // Stored before setChannel so the URL is recorded even if setChannel
                            // fails.
                            currentUrl = dlnaChannelInfo.getUrl();
                            ret = player.setChannel(dlnaChannelInfo);

                            if(ret != 0) {
                                getKeyName();
                                postPlayerErrorWithDialog(
                                    PlayerPluginErrorConstants.PlayerPluginErrorType.AV_CORE_PLAYER,
                                    1000,
                                    ret,
                                    playbackUtil.getPrepareErrorMessageId(ret, isLocalMode));
                            } else {
                                playerStatus = PlayerStatus.Preparing;
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(DeweyInitializeManager.DeweyInitializeStatus status) {
                // The failure status ordinal is reported as the error code.
                postPlayerErrorWithDialog(
                    PlayerPluginErrorConstants.PlayerPluginErrorType.DEWEY_INITIALIZE_MANAGER,
                    6000,
                    status.ordinal(),
                    DeweyInitializeManager.toDetailMessageId(status)
                );
            }
        };

        // Local remote playback skips library initialization and calls onSuccess directly, which
        // still starts its own worker thread.
        if (isLocalMode && isRemote) {
            initializeCallback.onSuccess();
        } else {
            DeweyInitializeManager.initializeAsync(appContext.getApplicationContext(),
                                                   "8.3.0",
                                                   initializeCallback);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back with controls hidden pauses before the base class handles the key; with controls
        // shown, the key passes straight through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!isControlsShown()) {
                onPlaybackPaused();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStartPlayback() {
        // When focus is needed and no error is showing, the activity finishes instead of starting
        // playback.
        if (needsAudioFocus && !errorShown) {
            finish();
        }
        else {
            super.onStartPlayback();
            if (screenOffReceiver == null) {
                screenOffReceiver = new ScreenOffReceiver();
            }
            // Only screen-off broadcasts are received, and the receiver is registered on each call
            // that reaches this branch.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        }
    }

    @Override
    public void onSaveState() {
        //Don't save
    }

    @Override
    public void onClick(View v) {
        // Only taps on the content layout are handled; they toggle the system UI.
        switch (v.getId()) {
            case R.id.content_layout:
                toggleSystemUi();
                break;
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        onPlaybackPaused();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Detaching and re-attaching rebuilds the fragment's view for the new configuration; state
        // loss is allowed because the activity may already have saved its state.
        if (mTvStationFallbackFragment != null) {
            ft.detach(mTvStationFallbackFragment);
            ft.attach(mTvStationFallbackFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a device record and browse info, no click listener, fallback fragment or
        // resolution store is set up.
        if (deviceRecord != null && browseInfo != null) {
            contentLayout.setOnClickListener(this);
            mTvStationFallbackFragment = TvStationFragment.newInstance(title, serviceInfo.getChannelName());
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.tvplayer_fragment_layout, mTvStationFallbackFragment);
            ft.commit();
            // The resolution choices come from the content's tracks, codec support, remote mode
            // and whether the device type is a later model.
            resolutionStore = ResolutionPreference.createFromTracks(browseInfo.getInfo(), VideoCodecSupport.isPlayable(appContext, browseInfo), VideoCodecSupport.isMpeg2Supported(), isRemote, DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()));
            setupResolutionSpinner();
        }
    }

    @Override
    public void onDestroy() {
        // Skipped if the screen-off handler already unregistered the receiver.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(int errorCode) {
        onPlaybackPaused();
        super.onError(errorCode);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Audio is restored only if the activity is not finishing and the player is still running,
        // which undoes the mute from pauseForFocusLoss.
        if (!finishPending && player.isPlaying()) {
            setAudioMute(false);
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stopping and unsetting content on every stop means playback must be restarted from
        // scratch when the activity returns.
        if (player != null) {
            player.stop();
            player.unsetContent();
        }
        onPlaybackPaused();
        super.onStop();
    }


    // ******************************************************************************
    // UI
    // ******************************************************************************

    @Override
    public void applyResolution(ResolutionType resolution) {
        Objects.toString(resolution);
        Objects.toString(resolutionType);
        // Selecting the current resolution again does nothing. Otherwise the index is updated, the
        // choice is saved, and playback is paused. The flag is set before startPlayback so that
        // result 5 from the restart is swallowed in prepareContentAsync.
        if (resolutionType != resolution) {
            resolutionType = resolution;
            setSelectedIndex(resolutionStore.getCode(resolutionType));
            resolutionStore.saveResolution(appContext, playbackMode, resolutionType);
            onPlaybackPaused();
            ignoreErrorCode = true;
            startPlayback();
        }
    }

    @Override
    public Operation.Type getStartOperationType() {
        // Remote mode logs a remote live start, and local mode logs a plain live start.
        if (isRemote){
            return Operation.Type.PLAY_LIVE_REMOTE;
        } else {
            return Operation.Type.START_LIVE;
        }
    }

    @Override
    public Operation.Type getRemoteOperationType() {
        // Same split as the start type, for the stop operation.
        if (isRemote) {
            return Operation.Type.STOP_LIVE_REMOTE;
        }
        else {
            return Operation.Type.STOP_LIVE;
        }
    }

    /**
     * URLのパスからnasneに問い合わせ、ストリームのPID情報を取得する。
     *
     * @param path ストリームのURL
     * @return PID情報を設定したコンテンツ情報
     */
    public final PlayerInfo.EeContentInfo createStreamInfo(String path) {
        // Every PID stays 0 if the URL is bad, the request fails, the response is null or has an
        // error, or the player is null.
        int videoPid = 0; //!< 映像のPID
        int pcrPid   = 0; //!< PCRのPID
        int pmtPid   = 0; //!< PMTのPID
        int audioPid = 0; //!< 音声のPID
        int pcr      = 0; //!< PCR

        final PlayerInfo.EeContentInfo  contentInfo = new PlayerInfo.EeContentInfo();

        try {
            // getFile keeps the path plus any query string, and that is what is sent as the stream
            // name.
            String  fileName  = new URL(path).getFile();
            NasneClient nasneClient = new NasneClient(
                    DeviceRecordUtils.getServerUrl(deviceRecord), deviceRecord.getUuid());

            JsonNode res = nasneClient.getLiveStreamPcr(fileName);
            if (res != null) {
                int errorCode = res.path("errorcode").asInt();
                JsonNode audio = res.path("audio");

                // PIDs are only taken when errorcode is 0 (a missing errorcode also reads as 0), a
                // player exists and an audio node is present.
                if (errorCode == 0 && player != null && !audio.isMissingNode()) {
                    // 最初にPIDを持つ音声のPIDを使う
                    if (audio.isArray()) {
                        // Takes the first entry that has a PID; for example, for audio [{},
                        // {"PID":273}, {"PID":274}] the first entry is skipped and 273 is used.
                        Iterator<JsonNode> it = audio.iterator();
                        while (it.hasNext()) {
                            JsonNode pid = it.next().path("PID");
                            if (!pid.isMissingNode()) {
                                audioPid = pid.asInt();
                                break;
                            }
                        }
                    }
                    // A field missing from the response reads as 0 through path().asInt().
                    pmtPid   = res.path("pmtPID").asInt();
                    videoPid = res.path("video").asInt();
                    pcrPid   = res.path("pcrPID").asInt();
                    pcr      = res.path("pcr").asInt();

                    contentInfo.setAudioPid(audioPid);
                    contentInfo.setPmtPid(pmtPid);
                    contentInfo.setPcrPid(pcrPid);
                    contentInfo.setVideoPid(videoPid);
                    contentInfo.setPcr(pcr);
                    // The player's current time is copied into the content along with the PIDs.
                    contentInfo.setCurrentTime(player.getCurrentTime());
                }
            }
        } catch (MalformedURLException | NasneClient.NasneClientException e) {
            // Fall back to the default content info
        }
        return contentInfo;
    }



    /**
     * Non-static, so it reaches the activity's player and its screenOffReceiver field.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // After the player has stopped, the receiver unregisters itself and clears the
                // field, so onDestroy will not unregister it a second time.
                stopPlayerThen(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        if (screenOffReceiver != null) {
                            unregisterReceiver(screenOffReceiver);
                            screenOffReceiver = null;
                        }
                    }
                });
            }
        }
    }
}
