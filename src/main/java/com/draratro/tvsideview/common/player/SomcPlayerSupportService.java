/*
 * Runs a foreground service for the length of a playback, tracks which server and title are
 * playing, and saves resume points. Each start command reads the remote flag, udn and usually the
 * title id from the intent. It then announces the start on the local broadcast bus, starts
 * ReconnectManager by udn for remote playback, and posts a low-priority "now playing"
 * notification. The static ...For helpers and getters expose the private resume-point and
 * foreground logic, and the udn and title state, to code outside the class. onDestroy undoes what
 * onCreate registered and drops the reconnect manager.
 */
package com.draratro.tvsideview.common.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.util.CommonAppInterface;

import vendor.tvapp.lib.common.R;
import com.draratro.tvsideview.common.util.Logger;
import vendor.tvapp.lib.common.playback.PlaybackInfo;
import vendor.tvapp.lib.common.playback.PlaybackInfoImpl;
import vendor.tvapp.lib.common.playback.ProxyUpdateReceiver;
import vendor.tvapp.lib.common.playback.StopForegroundReceiver;
import app.recording.ResumePointDb;

public class SomcPlayerSupportService extends Service {
    public static final String TAG = "SomcPlayerSupportService";

    /**
     * Sent only through LocalBroadcastManager by sendStartedBroadcast, so receivers must register
     * locally to hear it.
     */
    public static final String ACTION_STARTED = "com.draratro.tvsideview.common.player.PlayerSupportService.STARTTED_ACTION";
    public static final String EXTRA_RESULT = "result";

    public static final String EXTRA_IS_REMOTE = "is_remote";
    public static final String EXTRA_UDN = "udn";
    public static final String EXTRA_TITLE_ID = "title_id";
    /**
     * Listened for on the local broadcast bus only; a system-wide broadcast with this action does
     * not reach mStopForegroundReceiver.
     */
    public static final String ACTION_STOP_FOREGROUND = "com.draratro.tvsideview.common.player.PlayerSupportManager.STOP_FOREGROUND_ACTION";

    /**
     * Used by updateForeground(true); onTaskRemoved posts under a resource id instead.
     */
    public static final int NOTIFICATION_ID = 1000;

    public static final String EXTRA_TITLE = "com.sonyericsson.video.service.playbackstate.extra.TITLE";
    public static final String EXTRA_PLAYBACK_POSITION = "com.sonyericsson.video.service.playbackstate.extra.PLAYBACK_POSITION";
    public static final String EXTRA_DURATION = "com.sonyericsson.video.service.playbackstate.extra.DURATION";

    /**
     * Created in onCreate and set to null in onDestroy, so it is only usable between those two
     * callbacks.
     */
    public ReconnectManager mReconnectManager;

    /**
     * Kept across start commands and only overwritten when the incoming udn differs from the
     * constant UUID checked in onStartCommand.
     */
    public String titleId;

    public boolean isRemote;
    public String udn;

    /**
     * One receiver instance serves both the new-flag filter and the resume-database filter
     * registered in onCreate.
     */
    public final BroadcastReceiver mReceiver = new ProxyUpdateReceiver(this);
    public final BroadcastReceiver mStopForegroundReceiver = new StopForegroundReceiver(this);

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();
        mReconnectManager = new ReconnectManager(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.tvsideview.common.player.SomcPlayerProxy.UPDATE_NEW_FLAG_ACTION");
        registerReceiver(mReceiver, filter);

        IntentFilter resumeDBFilter = new IntentFilter();
        resumeDBFilter.addAction("com.draratro.tvsideview.common.player.SomcPlayerProxy.UPDATE_RESUME_DATABASE_ACTION");
        // With a scheme and data types set, this filter only matches intents whose data is an http
        // URI of one of the two MIME types; a bare action without such data does not match.
        resumeDBFilter.addDataScheme("http");
        try {
            resumeDBFilter.addDataType("application/x-dtcp1");
            resumeDBFilter.addDataType("application/x-dtcp1-nonsecure");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception, but both literals are well-formed
            // type/subtype strings, so this branch is not expected to run.
            Logger.i(TAG, "Never happens");
        }
        registerReceiver(mReceiver, resumeDBFilter);

        IntentFilter stopForegroundFilter = new IntentFilter();
        stopForegroundFilter.addAction(ACTION_STOP_FOREGROUND);
        LocalBroadcastManager.getInstance(this).registerReceiver(mStopForegroundReceiver, stopForegroundFilter);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();

        // A single unregisterReceiver call removes every filter registered for mReceiver, covering
        // both registrations from onCreate.
        unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopForegroundReceiver);

        // Passing false removes the "now playing" notification along with the foreground state.
        updateForeground(false);

        mReconnectManager.stop();
        mReconnectManager = null;

        titleId = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        if(intent == null) {
            Logger.e(TAG, "no intent");
            return START_NOT_STICKY;
        }

        Logger.d(TAG, "action = " + intent.getAction());

        // A missing extra counts as local playback, so ReconnectManager is not started.
        isRemote = intent.getBooleanExtra(EXTRA_IS_REMOTE, false);
        udn = intent.getStringExtra(EXTRA_UDN);

        Logger.i(TAG, "udn = " + udn);
        // For that fixed UUID the title id from the previous start command is kept; for any other
        // udn, null included, it is replaced by the intent's extra, which may itself be null.
        if(!"00000000-0000-0000-0000-000000000000".equals(udn)) {
            titleId = intent.getStringExtra(EXTRA_TITLE_ID);
        }

        // The started broadcast always goes out before reconnection and the notification, even
        // when a remote start has no udn.
        sendStartedBroadcast();

        if (isRemote) {
            Logger.i(TAG, "remote play. ReconnectManager start.");
            if (udn != null) {
                mReconnectManager.startByUuid(udn);
            } else {
                Logger.i(TAG, "udn null. can not start Reconnectmanager.");
            }
        } else {
            Logger.i(TAG, "local play. ReconnectManager not start.");
        }

        // Called on every start command, so each one reposts the same notification id rather than
        // adding another.
        updateForeground(true);

        // If the system kills the service it is not recreated, so a null intent is only an edge
        // case here.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.d(TAG, "onTaskRemoved:");

        CommonAppInterface application = (CommonAppInterface)getApplicationContext();
        // Keeps the service in the foreground after the user removes the task, using the
        // application's notification under a resource id rather than NOTIFICATION_ID.
        startForeground(R.id.somc_player_support_background_service_notification_id, application.getNotification(R.id.somc_player_support_background_service_notification_id));
    }

    private void sendStartedBroadcast() {
        Intent intent = new Intent(ACTION_STARTED);
        // The result is always SUCCESS; no failure code is sent from this class.
        intent.putExtra(EXTRA_RESULT, SomcPlayerSupportManager.PlayerSupportResultCode.SUCCESS);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Reads uuid and title id from a fresh PlaybackInfoImpl, not from the service's own udn and
     * titleId fields, and takes position and duration from the intent. Each missing or invalid
     * value ends the method without writing to the database.
     */
    private void updateResumePoint(Context context, Intent intent) {

        Logger.d(TAG, "updateResumePointSOMC");
        PlaybackInfo playbackInfo = new PlaybackInfoImpl(context);
        if (playbackInfo.isValid()) {
            ResumePointDb resumeDB = new ResumePointDb(context);

            String uuid = playbackInfo.getUuid();
            if (uuid == null) {
                Logger.w(TAG, "SOMC uuid not find");
                return;
            }
            Logger.d(TAG, "updateResumePointSOMC uuid." + uuid);

            String titleId = playbackInfo.getTitleId();
            if (titleId == null) {
                Logger.w(TAG, "com.sonyericsson.video.service.playbackstate.extra.TITLE not find");
                return;
            }
            Logger.d(TAG, "updateResumePointSOMC titleId." + titleId);

            // A missing position extra yields -1 and is rejected by the check below; zero is
            // accepted as a valid position.
            int resumePoint = intent.getIntExtra(SomcPlayerSupportService.EXTRA_PLAYBACK_POSITION, -1);
            if (resumePoint < 0) {
                Logger.w(TAG, "com.sonyericsson.video.service.playbackstate.extra.PLAYBACK_POSITION invalid value. " + resumePoint);
                return;
            }
            Logger.d(TAG, "updateResumePointSOMC resumePoint." + resumePoint);

            int duration = intent.getIntExtra(SomcPlayerSupportService.EXTRA_DURATION, -1);
            Logger.d(TAG, "updateResumePointSOMC duration." + duration);
            // Example: duration 3600 and position 3600 store 0, so the next playback starts from
            // the beginning. A missing duration (-1) or zero skips this reset.
            if(duration > 0 && duration <= resumePoint){
                resumePoint = 0;
                Logger.d(TAG, "updateResumePointSOMC reached at end of content");
            }

            // Runs only when PlaybackInfo is valid and all three values passed their checks.
            resumeDB.saveResumePoint(uuid, titleId, resumePoint);
        }
    }

    private void updateForeground(boolean isON) {
        if (isON) {
            Logger.i(TAG, "startForeground");
            // Minimum priority keeps the notification as unobtrusive as possible while still
            // meeting the foreground requirement.
            startForeground(NOTIFICATION_ID,
                    new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_tvsideview_notification)
                        .setColor(getApplicationContext().getResources().getColor(R.color.ui_common_color_primary))
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentTitle(getString(R.string.IDMR_TEXT_NOW_PLAYING))
                        .build()
            );
        } else {
            Logger.i(TAG, "stopForeground");
            // true also removes the notification posted by startForeground.
            stopForeground(true);
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Reads the field directly, so the value is whatever the most recent onStartCommand stored.
     */
    public static String getUdn(SomcPlayerSupportService service) {
        return service.udn;
    }

    public static String getTitleId(SomcPlayerSupportService service) {
        return service.titleId;
    }

    /**
     * The only entry point into the private resume-point logic from outside this class.
     */
    public static void updateResumePointFor(SomcPlayerSupportService service, Context context, Intent intent) {
        service.updateResumePoint(context, intent);
    }

    public static void updateForegroundFor(SomcPlayerSupportService service, boolean isON) {
        service.updateForeground(isON);
    }
}
