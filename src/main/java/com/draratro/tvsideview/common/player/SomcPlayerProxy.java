/*
 * An activity that hands a VIEW_PROXY intent on to the player's VIEW action, then watches playback
 * while the player runs. On its first valid resume it registers PlayerStateChangeReceiver for http
 * playback-started and playback-paused broadcasts. Before Lollipop it registers globally; from
 * Lollipop on it uses LocalBroadcastManager, where SomcPlayerStateReceiver republishes them. It
 * then sets finishSelf and launches the player, so any later resume just finishes. A start runs a
 * repeating keep-alive timer and a one-shot new-flag timer. A pause sends a resume-database
 * broadcast, stops both timers and sends keep-alive broadcasts twice more.
 */
package com.draratro.tvsideview.common.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class SomcPlayerProxy extends Activity {

    public static final String TAG = "SomcPlayerProxy";

    /**
     * Once true, the next onResume finishes instead of launching the player again;
     * onSaveInstanceState and onCreate carry it across recreation.
     */
    public boolean finishSelf;
    /**
     * Set once in onCreate, so onDestroy unregisters from the same channel, global or local, that
     * onResume registered on.
     */
    public boolean useLegacyReceiver;

    /**
     * Non-null from registration in onResume until onDestroy unregisters it.
     */
    public PlayerStateChangeReceiver receiver;
    /**
     * Null means no new-flag broadcast is pending; startNewFlagTimer checks this so a second timer
     * is never stacked.
     */
    public Timer newFlagTimer;
    public static final String ACTION_UPDATE_NEW_FLAG = "com.draratro.tvsideview.common.player.SomcPlayerProxy.UPDATE_NEW_FLAG_ACTION";

    /**
     * Read on the timer's thread and cleared from the receiver, so its check-and-restart and its
     * stop both hold the activity's monitor.
     */
    public Timer keepAliveTimer;
    public Timer finalKeepAliveTimer;
    public static final String ACTION_UPDATE_RESUME_DATABASE = "com.draratro.tvsideview.common.player.SomcPlayerProxy.UPDATE_RESUME_DATABASE_ACTION";

    /**
     * 20 s between keep-alive rounds; the final timer uses it too but stops after its first run.
     */
    public static final int KEEP_ALIVE_PERIOD_MS = 20000;

    /**
     * The new-flag task cancels its timer on its first run, so only the zero-delay run sends and
     * this period never elapses.
     */
    public static final int NEW_FLAG_PERIOD_MS = 3000;

    public static final String ACTION_VIEW_PROXY = "com.sonyericsson.dlna.dtcpipplayer.action.VIEW_PROXY";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "ononConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag so a recreated activity finishes on resume rather than launching
            // the player a second time.
            finishSelf = savedInstanceState.getBoolean("mFinishSelf");
            Logger.debug(TAG, "RestoredState");
        }
        Logger.debug(TAG, "onCreate mFinishSelf" + finishSelf);
        useLegacyReceiver = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy mFinishSelf" + finishSelf);
        super.onDestroy();

        // Ends the repeating keep-alive rounds, then drops the receiver from the channel chosen in
        // onCreate.
        stopKeepAliveTimer();
        if (receiver != null) {
            if (useLegacyReceiver) {
                unregisterReceiver(receiver);
            } else {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            }
            receiver = null;
        }
        Logger.debug(TAG, "onDestroy..done");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.debug(TAG, "onRestart mFinishSelf" + finishSelf);
        finishSelf = true; // Finish on the next resume once the activity is restarted.
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume mFinishSelf 1" + finishSelf);
        super.onResume();
        Logger.debug(TAG, "onResume mFinishSelf 2" + finishSelf);
        // True after onRestart or after recreation following a launch, so the user gets back to
        // the caller rather than to this empty activity.
        if (finishSelf) {
            Logger.debug(TAG, "finish self...");
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            Logger.debug(TAG, "No intent...");
            finish();
            return;
        }
        // Only VIEW_PROXY is passed on; a missing intent or any other action just closes the
        // activity.
        if (!ACTION_VIEW_PROXY.equals(intent.getAction())) {
            Logger.debug(TAG, "Unknown intent received: " + intent.getAction());
            finish();
            return;
        }
        // Set before the player is launched, so coming back here ends the activity.
        finishSelf = true;
        Logger.debug(TAG, "onResume mFinishSelf 3" + finishSelf);

        //Register for the playback state intents.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sonyericsson.video.service.playbackstate.action.PLAYBACK_STARTED");
        filter.addAction("com.sonyericsson.video.service.playbackstate.action.PLAYBACK_PAUSED");
        //Since we only need to know about http events an extra data filter is needed.
        filter.addDataScheme("http");
        try {
            // addDataType throws the checked MalformedMimeTypeException; these literals are well
            // formed, so the catch only logs.
            filter.addDataType("application/x-dtcp1");
            filter.addDataType("application/x-dtcp1-nonsecure");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // This will never happen.
            Logger.error(TAG, "This will never happen.");
        }
        receiver = new PlayerStateChangeReceiver();
        if (useLegacyReceiver) {
            Logger.debug(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP");
            registerReceiver(receiver, filter);
        } else {
            Logger.debug(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
        Logger.debug(TAG, "onResume mFinishSelf 4" + finishSelf);

        Intent receivedIntent = getIntent();
        // The VIEW intent carries the proxy intent's data, type and extras unchanged.
        Intent viewIntent = new Intent("com.sonyericsson.dlna.dtcpipplayer.action.VIEW");
        viewIntent.setDataAndType(receivedIntent.getData(), receivedIntent.getType());
        viewIntent.putExtras(receivedIntent.getExtras());

        Logger.debug(TAG, "type" + receivedIntent.getType());
        Logger.debug(TAG, "data" + receivedIntent.getData());
        try {
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(TAG, e);
            finish();
            return;
        }
        Logger.debug(TAG, "onResume mFinishSelf 5" + finishSelf);
        Logger.debug(TAG, "onResume..done");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore it after the activity is recreated.
        outState.putBoolean("mFinishSelf", finishSelf);
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart mFinishSelf" + finishSelf);

    }

    private class PlayerStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.debug(TAG, "PlayerStateChangeReceiver mFinishSelf" + finishSelf);
            if (intent == null) {
                return;
            }
            if ("com.sonyericsson.video.service.playbackstate.action.PLAYBACK_STARTED".equals(intent.getAction())) {
                Logger.debug(TAG, "receive PlaybackStateIntents.ACTION_PLAYBACK_STARTED");

                // Both start methods return early while their timer exists, so repeated STARTED
                // broadcasts don't stack timers.
                startKeepAliveTimer();
                startNewFlagTimer();

            } else if ("com.sonyericsson.video.service.playbackstate.action.PLAYBACK_PAUSED".equals(intent.getAction())) {
                Logger.debug(TAG, "receive PlaybackStateIntents.ACTION_PLAYBACK_PAUSED");

                // Order: the resume-database broadcast uses the pause intent first, then the
                // timers stop, then one immediate keep-alive round, and the final timer at once
                // sends another, so each pause gives two rounds.
                sendResumeDataBaseIntent(intent);
                stopKeepAliveTimer();
                stopNewFlagTimer();
                sendKeepAliveBroadcasts();
                startFinalKeepAliveTimer();
            }
        }
    }

    private void sendNewFlagIntent() {

        Logger.debug(TAG, "sendNewFlagTaskIntent mFinishSelf" + finishSelf);
        sendBroadcast(new Intent(ACTION_UPDATE_NEW_FLAG));
    }

    /**
     * Cancelling the timer from inside its own task lets the current run finish and stops any
     * further runs, so each start yields one broadcast; nulling the field lets the next STARTED
     * send again.
     */
    private class SendNewFlagTask extends TimerTask {

        @Override
        public void run() {
            Logger.debug(TAG, "SendNewFlagTask mFinishSelf" + finishSelf);
            sendNewFlagIntent();
            stopNewFlagTimer();
        }
    }

    private void startNewFlagTimer() {
        Logger.debug(TAG, "startNewFlagTimer mFinishSelf" + finishSelf);
        if (newFlagTimer != null) {
            Logger.debug(TAG, "Timer is running...");
            return;
        }
        newFlagTimer = new Timer();
        TimerTask task = new SendNewFlagTask();
        // Delay 0, so the single broadcast goes out right away on the timer's thread.
        newFlagTimer.schedule(task, 0, NEW_FLAG_PERIOD_MS);
    }

    private class SendKeepAliveTask extends TimerTask {

        @Override
        public void run() {
            Logger.debug(TAG, "SendKeepAliveTask mFinishSelf" + finishSelf);
            sendKeepAliveBroadcasts();
            synchronized (SomcPlayerProxy.this) {
                // keepAliveTimer is still set here, so this call returns early; the repeats come
                // from the 20 s period. Once stopped, no new timer is built.
                if (keepAliveTimer != null) {
                    startKeepAliveTimer();
                }
            }
        }
    }

    private void startKeepAliveTimer() {
        Logger.debug(TAG, "startTimer mFinishSelf" + finishSelf);
        if (keepAliveTimer != null) {
            Logger.debug(TAG, "Timer is running...");
            return;
        }
        keepAliveTimer = new Timer();
        TimerTask task = new SendKeepAliveTask();
        // The first round is sent at once, then every 20 s until stopKeepAliveTimer cancels the
        // timer.
        keepAliveTimer.schedule(task, 0, KEEP_ALIVE_PERIOD_MS);
    }

    /**
     * Same one-shot pattern as SendNewFlagTask: one immediate keep-alive round, then the timer
     * cancels itself.
     */
    private class SendKeepAliveTaskFinal extends TimerTask {

        @Override
        public void run() {
            Logger.debug(TAG, "SendKeepAliveTaskFinal mFinishSelf" + finishSelf);
            sendKeepAliveBroadcasts();
            stopFinalKeepAliveTimer();

        }
    }

    private void startFinalKeepAliveTimer() {
        Logger.debug(TAG, "startTimerFinal mFinishSelf" + finishSelf);
        finalKeepAliveTimer = new Timer();
        TimerTask task = new SendKeepAliveTaskFinal();
        finalKeepAliveTimer.schedule(task, 0, KEEP_ALIVE_PERIOD_MS);
    }

    private void stopNewFlagTimer() {

        Logger.debug(TAG, "stopNewFlagTimer mFinishSelf" + finishSelf);
        if (newFlagTimer == null) {
            Logger.debug(TAG, "Timer is NOT running...");
            return;
        }
        newFlagTimer.cancel();
        newFlagTimer = null;
    }

    /**
     * Shares the activity's monitor with the block in SendKeepAliveTask, so that check cannot
     * interleave with this cancel-and-null.
     */
    private synchronized void stopKeepAliveTimer() {

        Logger.debug(TAG, "stopTimer mFinishSelf" + finishSelf);
        if (keepAliveTimer == null) {
            Logger.debug(TAG, "Timer is NOT running...");
            return;
        }
        keepAliveTimer.cancel();
        keepAliveTimer = null;
    }

    private void stopFinalKeepAliveTimer() {

        Logger.debug(TAG, "stopTimerFinal mFinishSelf" + finishSelf);
        if (finalKeepAliveTimer == null) {
            Logger.debug(TAG, "Timer is NOT running...");
            return;
        }
        finalKeepAliveTimer.cancel();
        finalKeepAliveTimer = null;
    }

    private void sendKeepAliveBroadcasts() {
        Logger.debug(TAG, "sendKeepAliveIntent mFinishSelf" + finishSelf);

        // Plain sendBroadcast, not the local manager, so these go out as app-wide broadcasts.
        sendBroadcast(new Intent("com.draratro.tvsideview.keepliving.connectionservice"));
        sendBroadcast(new Intent("com.draratro.tvsideview.keepliving.otherservices"));
    }

    /**
     * Copies the pause intent's data, type and extras, including any position and duration added
     * by SomcPlayerStateReceiver, into a global broadcast.
     */
    private void sendResumeDataBaseIntent(Intent receivedIntent) {

        Logger.debug(TAG, "sendResumeDataBaseIntent mFinishSelf" + finishSelf);
        Intent intent = new Intent(ACTION_UPDATE_RESUME_DATABASE);
        intent.setDataAndType(receivedIntent.getData(), receivedIntent.getType());
        intent.putExtras(receivedIntent.getExtras());

        Logger.debug(TAG, "type" + receivedIntent.getType());
        Logger.debug(TAG, "data" + receivedIntent.getData());
        sendBroadcast(intent);
    }
}
