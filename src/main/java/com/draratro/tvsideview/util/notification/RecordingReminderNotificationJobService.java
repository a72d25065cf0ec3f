/*
 * Schedules and runs the persisted JobScheduler job that restores recording reminders. scheduleJob
 * sets either a periodic job that needs any network or, when forced, a one-shot job delayed by one
 * period and marked with a flag extra. ensureScheduled schedules the forced variant only if no job
 * with this id is pending. When the flagged job runs it replaces itself with the periodic job
 * instead of restoring; otherwise the job calls restoreReminders on a worker thread.
 */
package com.draratro.tvsideview.util.notification;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PersistableBundle;

import com.draratro.util.ThreadPoolExecutorWrapper;

public class RecordingReminderNotificationJobService extends JobService {

    public static final String TAG = RecordingReminderNotificationJobService.class.getSimpleName();

    // 21600000 millisecond -> 6 hr
    public static final int PERIOD_MS = 21600000;

    /**
     * Shared by the periodic and one-shot variants, so scheduling one replaces the other and
     * cancelJob removes whichever is pending.
     */
    public static final int JOB_ID = 124;
    /**
     * Marks the one-shot job so that its run only switches over to the periodic schedule.
     */
    public static final String AVOID_FIRST_EXECUTE_KEY = "AVOID_FIRST_EXECUTE";

    public WifiManager.WifiLock wifiLock;

    static public void cancelJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
    }

    static public void scheduleJob(Context context) {
        scheduleJob(context, false);
    }

    static public void scheduleJob(Context context, boolean force) {

        ComponentName serviceName = new ComponentName(context, RecordingReminderNotificationJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        // Persisted jobs survive a reboot, and the platform requires the app to hold the boot
        // completed permission for them.
        builder.setPersisted(true);

        if (force) {
            // One time execution
            builder.setMinimumLatency(PERIOD_MS);
            final PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putBoolean(AVOID_FIRST_EXECUTE_KEY, true);
            builder.setExtras(persistableBundle);
        } else {
            // Periodic execution
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // A periodic job may run anywhere within each period, so the first restore can come
            // soon after scheduling.
            builder.setPeriodic(PERIOD_MS);
        }

        // Schedule that service to occur
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo build = builder.build();
        scheduler.schedule(build);
    }

    static public void ensureScheduled(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Any pending job with this id counts, periodic or one-shot, so an existing schedule is
        // left untouched.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return;
            }
        }
        // No pending job: schedule a delayed one-time job.
        scheduleJob(context, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Keep Wi-Fi awake while the job runs.
        WifiManager service = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = service.createWifiLock(WifiManager.WIFI_MODE_FULL, "RecordingReminderJobServiceWifiLockS");
        this.wifiLock.acquire();
    }

    @Override
    public void onDestroy() {
        this.wifiLock.release();
        this.wifiLock = null;
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        ThreadPoolExecutorWrapper.EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                // Only the forced job carries this flag; periodic jobs have no such extra and read
                // false.
                if (params.getExtras().getBoolean(AVOID_FIRST_EXECUTE_KEY, false)) {
                    // Schedules the periodic variant under the same id, replacing this one-shot
                    // job, and skips restoring on this run.
                    scheduleJob(getApplicationContext());

                } else {
                    RecordingReminderManager manager = RecordingReminderManager.getInstance(getApplicationContext());
                    if (manager != null) {
                        manager.restoreReminders();
                    }
                }

                // Called on the worker once either branch ends; false asks for no retry.
                jobFinished(params, false);
            }
        });

        // True tells the scheduler the job goes on in another thread until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // We don't support to make onStopJob true
        return false;
    }
}
