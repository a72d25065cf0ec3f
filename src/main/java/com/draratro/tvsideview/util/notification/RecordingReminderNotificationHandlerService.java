/*
 * JobIntentService that carries out recording reminder work queued by the broadcast receiver.
 * onHandleWork reads the action extra and calls the RecordingReminderManager fetched in onCreate
 * to set alarms, reschedule jobs or update one reminder's notification. A Wi-Fi lock is held from
 * onCreate to onDestroy, across all queued work.
 */
package com.draratro.tvsideview.util.notification;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.draratro.sel.espresso.model.RecordingReminder;

public class RecordingReminderNotificationHandlerService extends JobIntentService {

    public static final String TAG = RecordingReminderNotificationHandlerService.class.getSimpleName();

    // All reminder notifications are shown in one job.
    public static final int JOB_ID = 3;

    public RecordingReminderManager reminderManager;
    public WifiManager.WifiLock wifiLock;

    // Create & return the intent
    @Nullable
    public static Intent createIntent(@NonNull Context context, @Nullable Bundle bundle) {
        // Unlike the popular service, a null bundle still yields an intent, which onHandleWork
        // then drops because it has no extras. Null is returned only when copying the extras
        // throws.
        Intent intent = new Intent(context, RecordingReminderNotificationHandlerService.class);
        try {
            if (bundle != null) {
                intent.putExtras(bundle);
            } else {
                return intent;
            }
        } catch (Exception e) {
            return null;
        }
        return intent;
    }

    // Helper to enqueue the job/work
    public static void enqueueWork(@NonNull Context context, @NonNull Intent intent) {
        // Every intent is queued under the same JOB_ID.
        enqueueWork(context, RecordingReminderNotificationHandlerService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once per service instance and shared by every work item until onDestroy clears
        // it.
        reminderManager = RecordingReminderManager.getInstance(getApplicationContext());

        // Keep Wi-Fi awake while the work runs.
        WifiManager service = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (service != null) {
            this.wifiLock = service.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
            this.wifiLock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        this.reminderManager = null;

        if (this.wifiLock != null) {
            this.wifiLock.release();
            this.wifiLock = null;
        }

        super.onDestroy();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // We have received work to do.  The system or framework is already
        // holding a partial wake lock for us at this point, so we can just
        // go.

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // The key is the one the receiver puts into its bundles; an unknown action matches no case
        // and does nothing.
        final String action = intent.getStringExtra("action");
        if (action == null) {
            return;
        }

        switch (action) {

            case "action_set_alarms":
                this.reminderManager.scheduleNotifications();
                break;

            case "action_reschedule_job":
                this.reminderManager.rescheduleJobs(true);
                break;

            case "action_show_notification":
                // A missing time reads as 0.
                final long time = intent.getLongExtra("recording_reminder_notification_time", 0);
                final String reminderId = intent.getStringExtra("recording_reminder_id");
                // valueOf throws for a null or unknown name, so show intents must carry a valid
                // type extra.
                final RecordingReminder.NotificationType type = RecordingReminder.NotificationType.valueOf(intent.getStringExtra("recording_reminder_notification_type"));

                // Without a reminder id the request is ignored, though the type has already been
                // parsed.
                if (reminderId != null) {
                    this.reminderManager.updateReminderNotification(reminderId, type, time);
                }
                break;
        }
    }
}
