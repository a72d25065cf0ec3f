/*
 * Schedules and cancels one-shot and repeating wall-clock alarms through the system AlarmManager,
 * which is looked up once at construction. Non-positive times or intervals set nothing, and an
 * IllegalStateException from the manager is dropped, so in that case no alarm is registered.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmScheduler {

    public final AlarmManager alarmManager;

    public AlarmScheduler(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException();
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * time is wall-clock milliseconds, because RTC types compare it against
     * System.currentTimeMillis. A time of zero or less sets nothing. wake selects RTC_WAKEUP so
     * the device wakes for the alarm.
     */
    public void setAlarm(long time, PendingIntent pendingIntent, boolean wake) {
        if (0 < time) {
            int rtcType = AlarmManager.RTC;
            if (wake) {
                rtcType = AlarmManager.RTC_WAKEUP;
            }

            try {
                alarmManager.set(rtcType, time, pendingIntent);
            } catch (IllegalStateException ignore) {
                // ignore e
            }
        }
    }

    public void setRepeatingAlarm(long start, long interval, PendingIntent pendingIntent, boolean wake) {

        // Both values must be positive; if either is zero or less, no alarm is registered.
        if (0 < interval && start > 0) {
            try {
                if (wake) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start, interval, pendingIntent);
                } else {
                    alarmManager.setRepeating(AlarmManager.RTC, start, interval, pendingIntent);
                }
            } catch (IllegalStateException ignore) {
                // ignore e
            }
        }

    }

    /**
     * Removes every alarm whose PendingIntent matches the one given.
     */
    public void cancelAlarm(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }

}
