/*
 * A process-wide singleton that starts, stops and releases SomcPlayerSupportService and reports
 * start results to a StartResultListener. start keeps the application context and registers one
 * ServiceStartedReceiver for the service's started broadcast on the local channel. It then starts
 * the service with the remote flag, the udn and an optional title id. When the service isn't
 * found, or the udn is the fixed all-zero string, start posts a notifier to the caller's main
 * looper. stop and release do nothing until start has set the context.
 */
package com.draratro.tvsideview.common.player;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tv.shared.common.player.NullUdnNotifier;
import app.tv.shared.common.player.ServiceStartedReceiver;
import app.tv.shared.common.player.StartFailedNotifier;
import com.draratro.tvsideview.common.util.Logger;

public class SomcPlayerSupportManager {

    public static final String TAG = SomcPlayerSupportManager.class.getSimpleName();

    public BroadcastReceiver receiver = null;
    public static SomcPlayerSupportManager instance = null;
    public Context context = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SomcPlayerSupportManager getInstance() {
        if (instance == null) {
            instance = new SomcPlayerSupportManager();
        }
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessors give other classes the context and receiver fields; setReceiver returns the
     * value it stored.
     */
    public static Context getContext(SomcPlayerSupportManager manager) {
        return manager.context;
    }

    public static BroadcastReceiver getReceiver(SomcPlayerSupportManager manager) {
        return manager.receiver;
    }

    public static BroadcastReceiver setReceiver(SomcPlayerSupportManager manager, BroadcastReceiver receiver) {
        manager.receiver = receiver;
        return receiver;
    }

    public void start(final Context caller, final Boolean isRemote, final String udn, final String titleId, final StartResultListener listener) {
        Logger.debug(TAG, "start");

        // The application context is kept rather than the caller, so the long-lived singleton does
        // not hold the caller.
        context = caller.getApplicationContext();
        // The receiver is built only once, so a later start with another listener keeps the
        // receiver built with the first listener until release clears it.
        if (receiver == null) {
            receiver = new ServiceStartedReceiver(this, listener);
            Logger.debug(TAG, "stop registerReceiver");
            IntentFilter filter = new IntentFilter(
                                    "com.draratro.tvsideview.common.player.PlayerSupportService.STARTTED_ACTION");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }

        Intent intent = new Intent(context, SomcPlayerSupportService.class);

        intent.putExtra("is_remote", isRemote);
        intent.putExtra("udn", udn);
        // The notifier is only posted to run later on the main thread; the service is still
        // started below.
        if("00000000-0000-0000-0000-000000000000".equals(udn)) {
            new Handler(caller.getMainLooper()).post(new NullUdnNotifier(this, listener));
        }
        if(titleId !=null){
            intent.putExtra("title_id", titleId);
        }

        // startService returns null when the service cannot be found; any success report comes
        // through the receiver registered above.
        ComponentName cn = context.startService(intent);
        Logger.debug(TAG, "start startService ret = "+ cn);

        if (cn == null) {
            new Handler(caller.getMainLooper()).post(new StartFailedNotifier(this, listener));
        }
    }

    /**
     * Returns the foreground flag of the matching running service, so a service running in the
     * background gives false, as does no match.
     */
    public static boolean isServiceRunning(Context context) {
        boolean isFg = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (SomcPlayerSupportService.class.getName().equals(info.service.getClassName())) {
                isFg = info.foreground;
                break;
            }
        }
        return isFg;
    }

    public void stop() {
        Logger.debug(TAG, "stop");
        if (context == null) {
            return;
        }
        // Sent only on the local channel, so it reaches receivers registered with
        // LocalBroadcastManager in this process.
        Intent intent = new Intent("com.draratro.tvsideview.common.player.PlayerSupportManager.STOP_FOREGROUND_ACTION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void release() {
        Logger.debug(TAG, "release");
        if (context == null) {
            return;
        }
        // context is not cleared, so stop and release still act after a release, and the next
        // start registers a fresh receiver.
        Intent intent = new Intent(context, SomcPlayerSupportService.class);
        context.stopService(intent);
        if (receiver != null) {
            Logger.debug(TAG, "stop unregisterReceiver");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Receives the outcome of start.
     */
    public interface StartResultListener {
        public void onResult(PlayerSupportResultCode result);
    }

    public enum PlayerSupportResultCode {
        SUCCESS,
        UNDEFINED_ERROR
    }
}
