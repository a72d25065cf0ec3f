/*
 * Polls the power state of the stored EPG and remote devices every five seconds while started, and
 * turns each result into update requests for the remote-control and most-viewed notification
 * services. onCreate creates the single Timer and runs a first PollingTimerTask at once. Later
 * rounds come only from schedulePolling, which queues one task five seconds out, so polling is a
 * chain of one-shot tasks rather than a fixed-rate timer. mTimer is the shared state, guarded by
 * the instance lock, and clearing it in onDestroy ends the chain.
 */
package com.draratro.tvsideview.functions.nearby;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;

import androidx.annotation.Nullable;

import app.shared.core.common.log.AppLogger;
import app.shared.core.feature.nearby.DeviceRecordUtil;
import app.shared.core.feature.nearby.NotificationStateStore;
import app.shared.core.feature.nearby.PollingTimerTask;
import app.shared.core.feature.nearby.PowerStatusCallback;
import app.shared.core.ui.notification.NotificationBuilder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PollingService extends Service {
    public static final String TAG = PollingService.class.getSimpleName();

    public static final long POLLING_INTERVAL_MS = 5 * 1000;

    private Timer mTimer;

    public static String getTag() {
        return TAG;
    }

    /**
     * These static methods forward to private instance methods, so code holding a PollingService,
     * such as the helpers constructed with this, can drive a round.
     */
    public static void updateNotificationsFrom(PollingService pollingService, Context context, TargetNotificationType type, boolean isPowerOn, boolean bSchedulePolling) {
        pollingService.updateNotifications(context, type, isPowerOn, bSchedulePolling);
    }

    public static void updateDisplayStatusFrom(PollingService pollingService, Context context, DeviceRecord epgDevice, DeviceRecord remoteDevice) {
        pollingService.getDisplayStatusAndUpdateNotifications(context, epgDevice, remoteDevice);
    }

    public static void schedulePollingFrom(PollingService pollingService, Context context) {
        pollingService.schedulePolling(context);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each round gets a new task object, because a TimerTask instance can be scheduled only once.
     */
    private TimerTask createPollingTask(Context context) {
        return new PollingTimerTask(this, context);
    }

    /**
     * One-shot on the service's single Timer. Without a further call, polling stops after this round.
     */
    private void schedulePolling(Context context) {
        // A null timer means the service has been destroyed. A late result therefore ends the
        // chain instead of reviving it.
        synchronized (this) {
            if (mTimer == null) {
                return;
            }
            mTimer.schedule(createPollingTask(context), POLLING_INTERVAL_MS);
        }
    }

    private void startPollingNow(Context context) {
        AppLogger.logDebug(TAG, "in startTimer");

        // The timer is created lazily here, and delay 0 runs the first status check immediately on
        // the timer's thread.
        synchronized (this) {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.schedule(createPollingTask(context), 0);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            if (mTimer != null) {
                // cancel discards any queued round. Setting the field to null turns later
                // schedulePolling calls into no-ops.
                mTimer.cancel();
                mTimer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        AppLogger.logDebug(TAG, "in onCreate");
        super.onCreate();
        startPollingNow(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logDebug(TAG, "in onStartCommand startId: " + startId);
        // Repeated startService calls only reach this method. The timer is started in onCreate, so
        // extra starts never add a second poll chain. START_STICKY asks the system to recreate the
        // service after it is killed, which runs onCreate and restarts polling.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AppLogger.logDebug(TAG, "onTaskRemoved:");

        // When the app's task is removed, the service moves to the foreground with the polling
        // notification so polling can keep running.
        startForeground(R.id.polling_background_service_notification_id, NotificationBuilder.buildPollingNotification(
                this,
                R.id.polling_background_service_notification_id));
    }

    public static boolean isPollingServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> runningServiceInfos = null;

        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service. The match is by fully qualified
            // class name.
            runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        }

        if (runningServiceInfos == null || runningServiceInfos.size() == 0) {
            return false;
        }

        for (final ActivityManager.RunningServiceInfo service : runningServiceInfos) {
            if (PollingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    private void updateRemoteNotification(Context context, boolean isPowerOn) {
        AppLogger.logDebug(TAG, "updateRemoteNotification isPowerOn: " + isPowerOn);

        NearbyRemoteService.NotificationState prevState = NotificationStateStore.getRemoteState(context);

        // No request is sent when the stored state already matches the power state. With isPowerOn
        // true and DISPLAY_OFF stored, an update carrying true is sent, and NearbyRemoteService
        // then moves the notification to DISPLAY_ON.
        if (isPowerOn && prevState == NearbyRemoteService.NotificationState.DISPLAY_ON) {
            AppLogger.logDebug(TAG, "already showed display active Remote Notification");
            return;
        }

        if (!isPowerOn && prevState == NearbyRemoteService.NotificationState.DISPLAY_OFF) {
            AppLogger.logDebug(TAG, "already showed display inactive Remote Notification");
            return;
        }

        Intent i = new Intent(context, NearbyRemoteService.class);
        i.setAction(NearbyRemoteService.ACTION_UPDATE_NOTIFICATION);
        i.putExtra(NearbyRemoteService.EXTRA_IS_POWER_ON, isPowerOn);
        // NearbyRemoteService repeats its own checks and ignores the update unless the
        // notification is displayed.
        context.startService(i);
    }

    private void getDisplayStatusAndUpdateNotifications(Context context, DeviceRecord epgDevice, DeviceRecord remoteDevice) {
        AppLogger.logDebug(TAG, "in getDisplayStatusAndUpdateNotifications");

        String epgDeviceIp = (epgDevice != null) ? epgDevice.getDeviceId() : null;
        String remoteDeviceIp = (remoteDevice != null) ? remoteDevice.getDeviceId() : null;

        // The devices are compared by getDeviceId. When the ids are equal and non-empty, a single
        // status request serves both notifications.
        if (!TextUtils.isEmpty(epgDeviceIp) && epgDeviceIp.equals(remoteDeviceIp)) {
            AppLogger.logDebug(TAG, "get the display state of the EPG and Remote last device");

            DeviceRecordUtil.requestPowerStatus(
                    context,
                    epgDevice,
                    createPowerStatusListener(context, TargetNotificationType.MOST_VIEWED_AND_REMOTE, true));
        } else {
            if (epgDevice != null) {
                AppLogger.logDebug(TAG, "get the display state of the EPG last device");

                DeviceRecordUtil.requestPowerStatus(
                        context,
                        epgDevice,
                        createPowerStatusListener(context, TargetNotificationType.MOST_VIEWED, remoteDevice == null));
            }

            if (remoteDevice != null) {
                AppLogger.logDebug(TAG, "get the display state of the Remote last device");

                DeviceRecordUtil.requestPowerStatus(
                        context,
                        remoteDevice,
                        createPowerStatusListener(context, TargetNotificationType.REMOTE, true));
            }
        }

        // With neither device, no listener exists to continue polling, so the next round is
        // scheduled directly.
        if (epgDevice == null && remoteDevice == null) {
            schedulePolling(context);
        }
    }

    private DeviceRecordUtil.PowerStatusListener createPowerStatusListener(Context context, TargetNotificationType type, boolean bSchedulePolling) {
        AppLogger.logDebug(TAG, "in createPowerStatusListener");

        // NONE or a null type yields a null listener. The calls in this class never pass either.
        return (type == null || type == TargetNotificationType.NONE) ? null : new PowerStatusCallback(this, context, type, bSchedulePolling);
    }

    public enum TargetNotificationType {
        NONE, MOST_VIEWED, REMOTE, MOST_VIEWED_AND_REMOTE;
    }

    private void updateNotifications(Context context, TargetNotificationType type, boolean isPowerOn, boolean isPolling) {
        AppLogger.logDebug(TAG, "in updateNotifications typ: " + type + ", isPowerOn: " + isPowerOn);

        // MOST_VIEWED_AND_REMOTE falls into both branches, so one status result updates both
        // notifications.
        if (type == TargetNotificationType.MOST_VIEWED || type == TargetNotificationType.MOST_VIEWED_AND_REMOTE) {
            updateMostViewedNotification(context, isPowerOn);
        }

        if (type == TargetNotificationType.REMOTE || type == TargetNotificationType.MOST_VIEWED_AND_REMOTE) {
            updateRemoteNotification(context, isPowerOn);
        }

        // Only the call that carries the reschedule flag queues the next round.
        if (isPolling) {
            schedulePolling(context);
        }
    }

    private void updateMostViewedNotification(Context context, boolean isPowerOn) {
        AppLogger.logDebug(TAG, "updateMostViewedNotification isPowerOn: " + isPowerOn);

        NearbyMostViewedService.NotificationState prevState = NotificationStateStore.getMostViewedState(context);

        if (isPowerOn && prevState == NearbyMostViewedService.NotificationState.PROGRAM_VISIBLE_AND_DISPLAY_ON) {
            AppLogger.logDebug(TAG, "already showed display active MostViewed Notification");
            return;
        }

        if (!isPowerOn && prevState == NearbyMostViewedService.NotificationState.PROGRAM_VISIBLE_AND_DISPLAY_OFF) {
            AppLogger.logDebug(TAG, "already showed display inactive MostViewed Notification");
            return;
        }

        Intent i = new Intent(context, NearbyMostViewedService.class);
        // These literals equal the values of NearbyRemoteService's ACTION_UPDATE_NOTIFICATION and
        // EXTRA_IS_POWER_ON.
        i.setAction("UPDATE_NOTIFICATION");
        i.putExtra("EXTRA_IS_POWER_ON", isPowerOn);
        context.startService(i);
    }

    public static void startPollingService(Context context) {
        AppLogger.logDebug(TAG, "in startPollingService");

        // Skips startService when the service is already listed as running. Even without this
        // check, a second start would not run onCreate again.
        if (isPollingServiceRunning(context)) {
            AppLogger.logDebug(TAG, "Already start PollingService");
            return;
        }

        context.startService(new Intent(context, PollingService.class));
    }
}
