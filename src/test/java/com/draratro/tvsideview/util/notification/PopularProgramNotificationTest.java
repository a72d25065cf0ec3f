package com.draratro.tvsideview.util.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import app.epg2.GuideFunctionTest;

import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.functions.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.epg.EpgPreferences;

/**
 * Popular-program notification in Japan: the job the launcher schedules finds the program for the
 * notification time in the metadata service's ranking and sets it as an alarm; when it goes off, the manifest's receiver hands it to the handler service, which shows
 * the notification and schedules the next day's fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularProgramNotificationTest {

    @Before
    public void freshWorkQueues() throws Exception {
        new RecordingReminderRulesTest().freshWorkQueues();
    }

    /**
     * The job (Japan, two favourite channels): the launcher schedules it for the user's notification
     * time; run as the system runs it, it fetches the ranking of the programs most reserved on the
     * user's channel list and sets the notification alarm for the most reserved one of the first
     * broadcast day that has any ("Cup Final", more reserved, airs a day later).
     */
    @Test
    public void theScheduledJobSetsTheAlarmOfTheMostReservedProgram() throws Exception {
        TvSideView app = GuideFunctionTest.startWithChannels("jp");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(PopularProgramNotifier.jobId);
        assertEquals(PopularNotificationJobService.class.getName(), job.getService().getClassName());

        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        ServiceController<PopularNotificationJobService> service =
                Robolectric.buildService(PopularNotificationJobService.class).create();
        assertTrue(service.get().onStartJob(params));
        for (int i = 0; i < 1200 && !shadowOf(service.get()).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue("job not finished", shadowOf(service.get()).getIsJobFinished());
        service.destroy();

        Intent show = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (PopularProgramNotifier.popularProgramShowAction.equals(fired.getAction())) {
                show = fired;
            }
        }
        assertNotNull("no notification alarm", show);
        assertEquals("Drama Premiere", show.getStringExtra(PopularProgramNotifier.programTitleKey));
    }

    @Test
    public void alarmOfTheFoundProgramShowsItsNotification() throws Exception {
        TvSideViewApplication app = (TvSideViewApplication) RuntimeEnvironment.getApplication();
        PreferenceHolder.getDefaultPreferences().edit().putString(EpgPreferences.KEY_COUNTRY, "jp").commit();
        PopularContent found = new PopularContent();
        found.programTitle = "Evening News";
        long when = System.currentTimeMillis() + 60000L;
        new PopularProgramNotifier(app).scheduleNotificationAlarm(found, when);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull("alarm not handed to the handler service",
                jobs.getPendingJob(PopularNotificationHandlerService.JOB_ID));

        // The handler service runs the work the receiver enqueued (its intent, as the receiver builds it).
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(PopularNotificationHandlerService.class).create().get()
                .onHandleWork(PopularNotificationHandlerService.createIntent(app,
                        PopularNotificationHandlerService.ProcessingType.SHOW_NOTIFICATION, fired.getExtras()));

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Evening News", shadowOf(shown).getContentText().toString());
        assertNotNull("next fetch not scheduled", jobs.getPendingJob(PopularProgramNotifier.jobId));
    }
}
