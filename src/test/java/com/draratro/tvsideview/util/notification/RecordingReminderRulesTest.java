/*
 * Checks the rules that RecordingReminder and RecordingReminderManager apply to recording reminder
 * alarms. updateAiring arms a reminder's two notification flags, and getNotificationType picks a
 * NotificationType for an airing time against a second time, including across a clock change. The
 * manager turns the stored minute of day into the next notification time, and a boot broadcast
 * leads through the handler service to a periodic restore job. freshWorkQueues resets process-wide
 * state before each test, and PopularProgramNotificationTest also runs it before its own tests.
 */
package com.draratro.tvsideview.util.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.draratro.sel.espresso.model.RecordingReminder;
import com.draratro.sel.espresso.model.RecordingReminder.NotificationFlag;
import com.draratro.sel.espresso.model.RecordingReminder.NotificationType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import watchlist.WatchListPrefs;

/** The rules the recording reminder alarms rest on: when a reminder is armed, which notification is due, when it is set, and the restart after boot. */
@RunWith(RobolectricTestRunner.class)
public class RecordingReminderRulesTest {

    /**
     * One day in milliseconds, 86,400,000; the airing times below are whole-day and whole-hour
     * offsets from noon.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * JobIntentService keeps, for the process, the job scheduler of the app that first enqueued
     * work to a service, and the reminder manager is one for the process with the app it first
     * served: this test's app gets its own, as in a new process.
     */
    @Before
    public void freshWorkQueues() throws Exception {
        // The enqueuer map is a private static field, so it is reached by reflection, made
        // accessible, and read with get(null).
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        // Without the clear, a service's work could go to the job scheduler of an app from an
        // earlier test, and getPendingJob on this test's scheduler would find nothing.
        synchronized (enqueuers.get(null)) {
            ((Map<?, ?>) enqueuers.get(null)).clear();
        }
        // Dropping the singleton makes the next use of the manager create it again for this test's
        // app instead of keeping the one bound to an earlier app.
        RecordingReminderManager.instance = null;
    }

    @Test
    public void aReminderIsArmedOnceByItsFirstAiring() {
        RecordingReminder reminder = new RecordingReminder("season");
        // Both flags start at DEFAULT, the state of a reminder not yet armed.
        reminder.setNotificationFlagFirst(NotificationFlag.DEFAULT.getValue());
        reminder.setNotificationFlagPreviousDay(NotificationFlag.DEFAULT.getValue());

        // updateAiring(false) changes nothing and returns false; updateAiring(true) arms both
        // flags to ALARM and returns true, and a repeat call returns false, so arming happens
        // once.
        assertFalse(reminder.updateAiring(false));
        assertTrue(reminder.updateAiring(true));
        assertEquals(NotificationFlag.ALARM, reminder.getNotificationFlagFirst());
        assertEquals(NotificationFlag.ALARM, reminder.getNotificationFlagPreviousDay());
        assertFalse(reminder.updateAiring(true));

        // one registered after its first airing (-1): not armed
        RecordingReminder late = new RecordingReminder("late");
        late.setFirstAiringGetTime(-1);
        // updateAiring still returns true for this reminder, so its return value alone does not
        // tell whether the flags were armed.
        assertTrue(late.updateAiring(true));
        assertEquals(NotificationFlag.NONE, late.getNotificationFlagFirst());
    }

    @Test
    public void theNotificationDueFollowsTheDayOfTheAiring() {
        // Offsets from today's noon keep the day boundaries the same whenever the test runs.
        long noon = noonToday();
        RecordingReminder armed = new RecordingReminder("season");
        armed.setNotificationFlagFirst(NotificationFlag.ALARM.getValue());
        armed.setNotificationFlagPreviousDay(NotificationFlag.ALARM.getValue());
        armed.setFirstAiringGetTime(noon);

        // With the airing at noon two days ahead and the second time at noon one day ahead, the
        // airing falls on the next day, so PREVIOUS_DAY is due.
        assertEquals(NotificationType.PREVIOUS_DAY, armed.getNotificationType(noon + 2 * DAY, noon + DAY));
        // An airing an hour before the second time, on the same day, gives NOW, while one six
        // hours after it gives DEFAULT.
        assertEquals(NotificationType.NOW, armed.getNotificationType(noon - 3600000L, noon));
        assertEquals(NotificationType.DEFAULT, armed.getNotificationType(noon + 6 * 3600000L, noon));
        // An airing two days after a second time one day ahead gives DEFAULT.
        assertEquals(NotificationType.DEFAULT, armed.getNotificationType(noon + 3 * DAY, noon + DAY));
        // armed today, the airing days away: nothing today
        assertEquals(NotificationType.NONE, armed.getNotificationType(noon + 3 * DAY, noon));

        RecordingReminder notArmed = new RecordingReminder("other");
        notArmed.setNotificationFlagFirst(NotificationFlag.DEFAULT.getValue());
        notArmed.setNotificationFlagPreviousDay(NotificationFlag.DEFAULT.getValue());
        // With both flags at DEFAULT nothing is due, even for the airing that gives NOW once
        // armed.
        assertEquals(NotificationType.NONE, notArmed.getNotificationType(noon - 3600000L, noon));
    }

    @Test
    public void theDayBeforeAnAiringAfterTheClocksGoForwardIsStillThePreviousDay() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so it is saved first and restored in finally even if
        // the assertion fails, keeping later tests on the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // clocks go forward on 8 March 2026 there, so that day has 23 hours
            Calendar airing = Calendar.getInstance();
            // clear() empties the calendar so the seconds and milliseconds of the current time do
            // not leak into the built time.
            airing.clear();
            airing.set(2026, Calendar.MARCH, 9, 12, 0);
            Calendar dayBefore = Calendar.getInstance();
            dayBefore.clear();
            dayBefore.set(2026, Calendar.MARCH, 8, 12, 0);
            RecordingReminder armed = new RecordingReminder("season");
            armed.setNotificationFlagPreviousDay(NotificationFlag.ALARM.getValue());

            // The two noons are only 23 hours apart, less than DAY, so a check needing a full
            // 24-hour gap would miss this; the test expects PREVIOUS_DAY by calendar day.
            assertEquals(NotificationType.PREVIOUS_DAY,
                    armed.getNotificationType(airing.getTimeInMillis(), dayBefore.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theAlarmIsSetForTheNextTimeOfDayOfTheSetting() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        // The current time as a minute of day, for example 10:30 gives 630.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        WatchListPrefs prefs = new WatchListPrefs(app);
        RecordingReminderManager manager = new RecordingReminderManager(app);

        // A setting one minute before now, or 1439 at midnight, has passed for today, so the next
        // time is tomorrow; at 10:30:45 a setting of 10:29 is DAY minus 105 seconds away, inside
        // the checked range.
        prefs.setRecordingReminderNotificationTime(minute - 1 < 0 ? 24 * 60 - 1 : minute - 1);
        long passed = manager.getNextNotificationTime() - System.currentTimeMillis();
        assertTrue(passed > DAY - 2 * 60000L && passed <= DAY);

        // A setting two minutes ahead is still to come today; at 10:30:45 a setting of 10:32 is 75
        // seconds away.
        prefs.setRecordingReminderNotificationTime(minute + 2);
        long coming = manager.getNextNotificationTime() - System.currentTimeMillis();
        assertTrue(coming > 0 && coming <= 2 * 60000L);
    }

    @Test
    public void afterBootThePeriodicRestoreIsScheduledAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper delivers the broadcast to the app's receiver, which enqueues work
        // to the handler service, seen as a pending job under its JOB_ID.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull("boot not handed to the handler service",
                jobs.getPendingJob(RecordingReminderNotificationHandlerService.JOB_ID));

        Bundle reschedule = new Bundle();
        reschedule.putString(RecordingReminderManager.KEY_ACTION, RecordingReminderManager.ACTION_RESCHEDULE_JOB);
        // The scheduler does not run the pending job here, so the handler's work is run directly
        // with the reschedule action.
        Robolectric.buildService(RecordingReminderNotificationHandlerService.class).create().get()
                .onHandleWork(RecordingReminderNotificationHandlerService.createIntent(app, reschedule));
        JobInfo restore = jobs.getPendingJob(RecordingReminderNotificationJobService.JOB_ID);
        assertTrue(restore.isPeriodic());
        assertEquals(RecordingReminderNotificationJobService.PERIOD_MS, restore.getIntervalMillis());
    }

    private static long noonToday() {
        // Today at 12:00:00.000 in the default zone; zeroing seconds and milliseconds keeps
        // whole-hour offsets exact.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
