/*
 * Background work for the popular program notification, queued as a JobIntentService job. The
 * broadcast receiver builds intents with createIntent, and onHandleWork reads the ProcessingType
 * extra to either fetch popular programs and schedule a notification, or show a notification and
 * schedule the next day's job. onCreate makes a PopularProgramNotifier and holds a Wi-Fi lock that
 * onDestroy releases, so both last for the service's lifetime and are shared by all queued work.
 * obtainPopularPrograms and computeNextTriggerTime are static so the JobService can reuse them.
 */
package com.draratro.tvsideview.util.notification;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import java.io.Serializable;
import java.util.Calendar;

public class PopularNotificationHandlerService extends JobIntentService{

    public static final String TAG = PopularNotificationHandlerService.class.getSimpleName();

    /**
     * Serializable
     */
    public static final String EXTRA_TYPE = "com.draratro.tvsideview.util.notification.PopularNotificationHandlerService.TYPE";


    /**
     * Type of processing enum
     */
    public enum ProcessingType {
        /**
         * Fetch popular programs and schedule the notification
         */
        OBTAIN_POPULAR,
        /**
         * Show the popular program notification
         */
        SHOW_NOTIFICATION;

        /**
         * Returns both constants in declaration order, matching values().
         */
        public static ProcessingType[] allTypes() {
            return new ProcessingType[] { OBTAIN_POPULAR, SHOW_NOTIFICATION };
        }
    }

    // All popular notifications are shown in one job.
    public static final int JOB_ID = 2;

    /**
     * Created in onCreate and cleared in onDestroy; the work handlers assume it is set.
     */
    public PopularProgramNotifier popularProgramScheduler;
    public WifiManager.WifiLock wifiLock;

    // Create & return the intent
    @Nullable
    public static Intent createIntent(@NonNull Context context, @Nullable ProcessingType type, @Nullable Bundle bundle) {
        // The bundle's extras are copied first and EXTRA_TYPE is put after, so the type wins if
        // the bundle carried the same key. A null type is stored as is, and onHandleWork then
        // ignores the intent. Any exception while adding extras returns null, which callers check.
        Intent intent = new Intent(context, PopularNotificationHandlerService.class);
        try {
            if (bundle != null)
                intent.putExtras(bundle);
            intent.putExtra(EXTRA_TYPE, type);
        } catch (Exception e) {
            return null;
        }

        return intent;
    }


    // Helper to enqueue the job/work
    public static void enqueueWork(@NonNull Context context, @NonNull Intent intent) {
        // Every intent is enqueued under the same JOB_ID, which JobIntentService requires to stay
        // constant for one service class.
        enqueueWork(context, PopularNotificationHandlerService.class, JOB_ID, intent);
    }

    public final void showPopularNotification(@NonNull Intent intent) {

        // These keys must match those placed in the alarm intent; a missing time reads as 0.
        final long time = intent.getLongExtra("popular_program_notification_time", 0L);
        final String thumbNail = intent.getStringExtra("popular_program_thumbnail_url");
        final String title		= intent.getStringExtra("popular_program_program_title");
        PopularContent popularContent = null;
        // A content object is made only if a title or thumbnail arrived; otherwise
        // showNotification receives null. The id field is never set here.
        if ((title != null) || (thumbNail != null)) {
            popularContent = new PopularContent();
            popularContent.thumbnailUri	= thumbNail;
            popularContent.programTitle	= title;
        }

        this.popularProgramScheduler.showNotification(popularContent, time);

        //Seek to next
        final int minutes	= this.popularProgramScheduler.getNotificationTime();
        // The notification time is treated as minutes after midnight, e.g. 1290 gives hour 21 and
        // minute 30.
        final int hour		= (minutes / 60);
        final int minute	= (minutes % 60);


        // Only hour and minute are replaced; seconds and milliseconds keep their current values.
        final Calendar nextTime = Calendar.getInstance();
        nextTime.set(Calendar.HOUR_OF_DAY,	hour);
        nextTime.set(Calendar.MINUTE,		minute);

        final Calendar now = Calendar.getInstance();
        // If that time today is now or already past, the next run moves to tomorrow; at 21:30 with
        // a target of 21:30 it goes to the next day.
        if (!now.before(nextTime)) {
            nextTime.add(Calendar.DATE, 1);
        }

        PopularProgramNotifier.scheduleJob(this, nextTime);
    }

    public static void obtainPopularPrograms(@Nullable PopularProgramNotifier popularProgramScheduler, long time, Context context){
        // A null notifier makes this a no-op.
        if (popularProgramScheduler != null) {

            final Calendar currentTime = Calendar.getInstance();
            // Despite its name this holds the next trigger time from computeNextTriggerTime, not
            // the current time.
            final long currentTimeInMillis = computeNextTriggerTime(time, currentTime);

            popularProgramScheduler.isCountryPopularEnabled();
            final boolean countryPopularEnabled =  popularProgramScheduler.isCountryPopularEnabled();
            // Fetching happens only when the notifier reports the country feature as enabled.
            if (countryPopularEnabled) {
                popularProgramScheduler.fetchAndScheduleNotification(currentTimeInMillis);
            }
        }
    }

    /**
     * Returns the last trigger's time of day on today's date, or on tomorrow's if that moment has
     * passed. A last trigger at 20:00 two days ago gives 20:00 tomorrow when evaluated at 21:00,
     * and 20:00 today when evaluated at 19:00.
     */
    public static long computeNextTriggerTime(long lastTimeInMillis, Calendar now){

        // Keep the time of day of the last trigger, moved to the current date
        final Calendar nextCal = Calendar.getInstance();
        nextCal.setTimeInMillis(lastTimeInMillis);
        nextCal.set(Calendar.DAY_OF_YEAR,   now.get(Calendar.DAY_OF_YEAR));
        nextCal.set(Calendar.YEAR,          now.get(Calendar.YEAR));
        // A time exactly equal to now is not before it, so it stays on today.
        if (nextCal.before(now)) {
            nextCal.add(Calendar.DATE, 1);
        }

        return nextCal.getTimeInMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once per service instance and shared by every work item handled before onDestroy.
        this.popularProgramScheduler = new PopularProgramNotifier(getApplicationContext());
        // Keep Wi-Fi awake while the work runs.
        WifiManager service = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (service != null) {
            // The lock is held from creation to onDestroy, covering all queued work rather than a
            // single item.
            this.wifiLock = service.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
            this.wifiLock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        this.popularProgramScheduler = null;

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
        // An intent with no extras at all is dropped before the type is read.
        if (bundle == null) {
            return;
        }

        final Serializable serializable = intent.getSerializableExtra(EXTRA_TYPE);
        if (serializable == null) {
            return;
        }

        // The extra is expected to be a ProcessingType, as createIntent puts it.
        final ProcessingType type = (ProcessingType) serializable;
        type.toString();

        switch (type) {

            case OBTAIN_POPULAR: {
                // Reads the time copied from the broadcast's bundle; it is 0 if absent.
                final long time = bundle.getLong("popular_program_notification_time");
                obtainPopularPrograms(this.popularProgramScheduler, time, getApplicationContext());
                break;
            }
            case SHOW_NOTIFICATION:
                // Passes the whole intent because showPopularNotification reads several extras
                // from it.
                showPopularNotification(intent);
                break;
            default:
                break;
        }

        type.toString();
    }
}
