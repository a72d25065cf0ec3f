/*
 * JobScheduler entry for the popular program notification. It runs obtainPopularPrograms on a
 * worker pool with the next occurrence of the time of day stored in the job extras. onCreate
 * builds the notifier and takes a Wi-Fi lock that onDestroy releases, so both cover the job while
 * it runs.
 */
package com.draratro.tvsideview.util.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PersistableBundle;

import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.Calendar;

public class PopularNotificationJobService extends JobService {

    public static final String TAG = PopularNotificationJobService.class.getSimpleName();

    public PopularProgramNotifier popularProgramScheduler;
    public WifiManager.WifiLock wifiLock;

    @Override
    public void onCreate() {
        super.onCreate();

        this.popularProgramScheduler = new PopularProgramNotifier(getApplicationContext());
        // Keep Wi-Fi awake while the job runs.
        WifiManager service = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = service.createWifiLock(WifiManager.WIFI_MODE_FULL, "PopJobServiceWifiLockS");
        this.wifiLock.acquire();
    }

    @Override
    public void onDestroy() {
        this.popularProgramScheduler = null;
        this.wifiLock.release();
        this.wifiLock = null;
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final PersistableBundle extras = params.getExtras();

        // Only the hour and minute of TIME_TO_SET are kept and the date is dropped. A missing key
        // gives 0, the epoch, whose local hour depends on the time zone.
        final long time = extras.getLong("TIME_TO_SET");
        final Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);

        final int hour = t.get(Calendar.HOUR_OF_DAY);
        final int minute = t.get(Calendar.MINUTE);

        final Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY,    hour);
        target.set(Calendar.MINUTE,         minute);

        final Calendar now = Calendar.getInstance();
        // A target equal to or before now moves to tomorrow, e.g. 08:00 seen at 09:15 becomes
        // 08:00 the next day.
        if (!now.before(target)) {
            target.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The work runs off the main thread, so onStartJob returns true and the worker calls
        // jobFinished when done, with false meaning no retry.
        ThreadPoolExecutorWrapper.EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                PopularNotificationHandlerService.obtainPopularPrograms(PopularNotificationJobService.this.popularProgramScheduler, target.getTimeInMillis(), getApplicationContext());
                jobFinished(params, false);
            }
        });

        return true;
    }

    /**
     * Returning false tells the scheduler not to reschedule a job that was stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {

        // We don't support to make onStopJob true
        return false;
    }
}
