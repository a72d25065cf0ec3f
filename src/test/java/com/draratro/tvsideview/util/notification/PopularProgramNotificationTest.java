package com.draratro.tvsideview.util.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.TvSideViewApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.epg.EpgPreferences;

/**
 * Popular-program notification in Japan: the program found for the notification time is set as an
 * alarm; when it goes off, the manifest's receiver hands it to the handler service, which shows
 * the notification and schedules the next day's fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularProgramNotificationTest {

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
