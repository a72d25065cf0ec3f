/*
 * Live-broadcast player screen that plays a content item through a DTCP player and shows a
 * controller with the title and channel name. onCreate installs the controller fragment, builds
 * the player from the content item, device parameters and the remote flag, and initialises it.
 * Playback starts when the base class reports the player is prepared, and stops on stop,
 * completion, error, the back key, or a resolution change. A resolution change also updates the
 * content item and the player, then restarts playback. A screen-off receiver is created on first
 * registration, reused afterwards, and unregistered in onDestroy.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.draratro.tvsideview.auth.AuthManager;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.PlayerUtil;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.dtcpplayer.DtcpPlayerFactory;
import com.draratro.tvsideview.dtcpplayer.DtcpPlayerSession;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.phone.R;

import jp.co.prirolix.dlna.ContentVideoItem;

public class TunePlayerActivity extends PlayerActivityBase2 implements View.OnClickListener {

    static final String TAG = TunePlayerActivity.class.getSimpleName();

    /**
     * When true, the next onStart registers the screen-off receiver and clears the flag, so each
     * request causes one registration.
     */
    boolean registerOnStart;
    ScreenOffReceiver screenOffReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView.setOnClickListener(this);

        // Uses title and contentItem set up by super.onCreate, so this must come after that call.
        controllerFragment = TunePlayerController.newInstance(title, contentItem.getChannelName());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.controller, controllerFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();

        // The last argument is true only when the device record's type is BDR12G.
        dtcpPlayer = DtcpPlayerFactory.create(contentItem, PlayerUtil.getDeviceParam(context, deviceUdn),
                PlayerUtil.getDefaultParam(), isRemote,
                deviceRecord.getDeviceType() == DeviceType.BDR12G);

        initPlayer();

        // The session is prepared only when DTCP is in use and a session exists; otherwise this
        // step is skipped.
        if (useDtcp && hasSession) {
            DtcpPlayerSession.prepare(contentItem);
        }

        // Cleared here so a fresh activity does not register the receiver on its first onStart.
        registerOnStart = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register the screen-off receiver again when it was requested
        if (registerOnStart) {
            registerScreenOffReceiver();

            registerOnStart = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping here means playback does not continue while the activity is not visible.
        stopPlayer();
    }

    @Override
    public void onDestroy() {
        // Null until registerScreenOffReceiver has run; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the content area toggle playback; other views are ignored.
        if (v.getId() == R.id.content_relative) {
            togglePlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration e) {
        super.onConfigurationChanged(e);

        // Re-attach the controller so that its layout follows the new configuration
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Detaching and then attaching recreates the fragment's view, so its layout is inflated
        // again with resources for the new configuration. commitAllowingStateLoss avoids an
        // exception if the state was already saved.
        ft.detach(controllerFragment);
        ft.attach(controllerFragment);
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onPrepared() {
        super.onPrepared();

        // Playback is started only from here, once the base class reports the player is prepared.
        startPlayer();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();

        stopPlayer();
    }

    @Override
    protected void registerScreenOffReceiver() {
        super.registerScreenOffReceiver();

        // The receiver instance is created once and reused by later registrations.
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public boolean onError(int what, int extra) {
        DevLog.d(TAG, "onError call");

        DevLog.d(TAG, "what : " + what + ", extra : " + extra);

        // Playback is stopped before the base class handles the error.
        stopPlayer();

        super.onError(what, extra);

        // Always reports the error as handled, whatever the base class does.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs on every back key event, both down and up, before the event goes on to the base
        // class.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            stopPlayer();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void setContent2(ContentVideoItem contentItem) {
        DevLog.d(TAG, "setContent() call");

        DevLog.d(TAG, "videoItem res : " + contentItem.getTargetRes());

        // The screen shows the authenticating state while AuthManager runs. Loading continues in
        // ContentAuthCallback, which holds this activity and the item.
        setProgressState(PlayerActivityBase.PROGRESS_STATE.AUTHENTICATING);

        AuthManager.getInstance().authenticate(this, new ContentAuthCallback(this, contentItem));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the six resolution items; any other id returns whatever the base class
        // returns.
        boolean _ret = true;
        boolean isCurrent = false;

        int id = item.getItemId();

        // Each branch follows the same pattern. Picking the resolution already in use only sets
        // isCurrent. Otherwise the menu icon and the resolution field are updated, and both 1080i
        // entries share one icon. Example: playing at 720p, choosing 480p sets the 480p icon and
        // res_480p, then the block below runs.
        if (id == R.id.menu_1080i_mpeg2) {
            if (this.resolution == ResolutionType.res_1080i_mpeg2) {
                isCurrent = true;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_1080i);
                resolution = ResolutionType.res_1080i_mpeg2;
            }

        } else if (id == R.id.menu_1080i_avc) {
            if (this.resolution == ResolutionType.res_1080i_avc) {
                isCurrent = true;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_1080i);
                resolution = ResolutionType.res_1080i_avc;
            }

        } else if (id == R.id.menu_720p) {
            if (this.resolution == ResolutionType.res_720p) {
                isCurrent = true;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_720p);
                resolution = ResolutionType.res_720p;
            }

        } else if (id == R.id.menu_480p) {
            if (this.resolution == ResolutionType.res_480p) {
                isCurrent = true;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_480p);
                resolution = ResolutionType.res_480p;
            }

        } else if (id == R.id.menu_360p) {
            if (this.resolution == ResolutionType.res_360p) {
                isCurrent = true;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_360p);
                resolution = ResolutionType.res_360p;
            }

        } else if (id == R.id.menu_180p) {
            if (this.resolution == ResolutionType.res_180p) {
                isCurrent = true;
            } else {
                resolutionMenuItem.setIcon(R.drawable.dlfplayer_180p);
                resolution = ResolutionType.res_180p;
            }

        } else {
            return super.onOptionsItemSelected(item);
        }

        if (!isCurrent) {
            // Apply the newly selected resolution and restart playback
            contentItem.setTargetRes(dtcpPlayer.getResolutionValue(resolution).intValue());
            dtcpPlayer.changeResolution(context, sessionId, resolution);

            stopPlayer();

            restartPlayer();
        }

        return _ret;
    }

    @Override
    protected void onVideoReady() {
    }

    @Override
    protected Operation.Type getStartOperation() {
        // Picks the activity-log operation by whether playback is remote; the stop operation below
        // follows the same rule.
        return isRemote ?
                Operation.Type.PLAY_LIVE_REMOTE : Operation.Type.START_LIVE;
    }

    @Override
    protected Operation.Type getStopOperation() {
        return isRemote ?
                Operation.Type.STOP_LIVE_REMOTE : Operation.Type.STOP_LIVE;
    }

}
