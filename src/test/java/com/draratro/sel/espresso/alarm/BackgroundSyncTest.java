/*
 * Drives the alarm-based background sync through Robolectric's shadow AlarmManager. One test sends
 * a boot broadcast, finds the two alarms aimed at EspressoAlarmBroadcastReciever by request code
 * and checks their interval and offset. It then fires one alarm and checks the service start that
 * follows. The other test sets and cancels the alarms directly. After each broadcast or send, the
 * main looper must be idled, or the receivers have not run yet.
 */
package com.draratro.sel.espresso.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.draratro.sel.espresso.service.TVSEspressoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Background sync of the content engine: after the phone boots (the manifest's boot receiver) the
 * engine is set to refresh every half hour on the half-hour mark and ten minutes before it, and
 * each of those alarms (the manifest's alarm receiver) starts the engine's service with its refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Test
    public void afterBootEachHalfHourAlarmStartsARefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast. Without it, no alarms would be scheduled yet when
        // the loop below reads them.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm onTheMark = null;
        ShadowAlarmManager.ScheduledAlarm before = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            // Alarms for other receivers are skipped. The two sync alarms differ only by request
            // code, 32 and 4; an alarm with any other code leaves both variables null.
            if (EspressoAlarmBroadcastReciever.class.getName().equals(target.getComponent().getClassName())) {
                if (shadowOf(alarm.operation).getRequestCode() == 32) {
                    onTheMark = alarm;
                } else if (shadowOf(alarm.operation).getRequestCode() == 4) {
                    before = alarm;
                }
            }
        }
        assertNotNull("no sync alarm after boot", onTheMark);
        assertNotNull("no early sync alarm after boot", before);
        assertEquals(30 * 60 * 1000L, onTheMark.getIntervalMs());
        assertEquals(30 * 60 * 1000L, before.getIntervalMs());
        // The request-code-4 alarm triggers 600000 ms (ten minutes) before the request-code-32
        // one, and both repeat every 1800000 ms.
        assertEquals(10 * 60 * 1000L, onTheMark.getTriggerAtMs() - before.getTriggerAtMs());

        // Cleared first, so the loop below reads only the starts caused by this send.
        shadowOf(app).clearStartedServices();
        onTheMark.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // (a start of another service, by work an earlier test left running, is passed over)
        Intent refresh = shadowOf(app).getNextStartedService();
        while (refresh != null && !TVSEspressoService.class.getName().equals(refresh.getComponent().getClassName())) {
            refresh = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the alarm started no refresh", refresh);
        // The started service intent carries refresh reason 3 and, under RefreshAlarm, the same
        // int the alarm's own intent held under EspressoAlarmBdstRcvr. A missing extra reads as 0
        // on both sides.
        assertEquals(3, refresh.getIntExtra("RefreshReason", 0));
        assertEquals(shadowOf(onTheMark.operation).getSavedIntent().getIntExtra("EspressoAlarmBdstRcvr", 0),
                refresh.getIntExtra("RefreshAlarm", 0));
    }

    @Test
    public void cancellingStopsBothHalfHourAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SetAlarm is called directly, with no boot broadcast, and must leave exactly two sync
        // alarms.
        EspressoAlarmBroadcastReciever.SetAlarm(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, syncAlarms(app));

        EspressoAlarmBroadcastReciever.CancelAlarm(app);

        assertEquals("sync alarms still set after cancel", 0, syncAlarms(app));
    }

    /**
     * Counts scheduled alarms whose intent names EspressoAlarmBroadcastReciever. The null check
     * skips intents with no component, which would otherwise throw on getClassName.
     */
    private static int syncAlarms(Application app) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (target.getComponent() != null
                    && EspressoAlarmBroadcastReciever.class.getName().equals(target.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }
}
