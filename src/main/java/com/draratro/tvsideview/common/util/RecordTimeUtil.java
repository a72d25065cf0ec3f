/*
 * Computes and formats the remote-access expiry moment of a device record. Both
 * formatRecordDateTime and getDaysUntilRecord build that moment the same way through
 * addSecondsToTime: they take the record's first value as seconds and add it to the second value
 * as base milliseconds.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.Calendar;
import java.util.Locale;

public class RecordTimeUtil {

    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    public static final long MILLIS_PER_DAY = 86400000;

    public static String formatRecordDateTime(Context context, DeviceRecord record) {
        long alarmExpireDateTimeInMillis = addSecondsToTime(record.getRemoteAccessExpireTimeInMillis(), record.getRemoteAccessExpireDateTimeInMillis());
        Calendar alarmExpireDate = Calendar.getInstance(Locale.getDefault());
        alarmExpireDate.setTimeInMillis(alarmExpireDateTimeInMillis);
        DateTimeHelper dateTimeHelper = new DateTimeHelper(context, alarmExpireDate.getTime());
        String timeStr = dateTimeHelper.formatDateTime(true);
        String dateStr = dateTimeHelper.formatDate(true);
        // Time string, a space, then the date string.
        return timeStr + " " + dateStr;
    }

    /**
     * Returns -1 for negative seconds, and returns seconds itself, unchanged, when target is zero
     * or negative. Otherwise it adds seconds to target, narrowed to int (field 13 is
     * Calendar.SECOND). Example: seconds 60 and target 1000 give 61000.
     */
    public static long addSecondsToTime(long seconds, long target) {
        if (seconds < 0) {
            return -1;
        }
        if (target <= 0) {
            return seconds;
        }
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(target);
        c.add(13, (int) seconds);
        return c.getTimeInMillis();
    }

    /**
     * Same rules as addSecondsToTime, but based on the current time.
     */
    public static long addSecondsToNow(long seconds) {
        if (seconds < 0) {
            return -1;
        }
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.add(13, (int) seconds);
        return c.getTimeInMillis();
    }

    /**
     * Counts whole calendar days between today and the expiry day. Both are truncated to local
     * midnight and the difference is divided by MILLIS_PER_DAY. Example: expiry tomorrow at 09:00
     * gives 86400000 / 86400000 = 1.
     */
    public static long getDaysUntilRecord(DeviceRecord record) {
        long alarmExpireDateTimeInMillis = addSecondsToTime(record.getRemoteAccessExpireTimeInMillis(), record.getRemoteAccessExpireDateTimeInMillis());
        Calendar alarmExpireCalendar = Calendar.getInstance(Locale.getDefault());
        alarmExpireCalendar.setTimeInMillis(alarmExpireDateTimeInMillis);
        alarmExpireCalendar.set(Calendar.HOUR_OF_DAY, 0);
        alarmExpireCalendar.set(Calendar.MINUTE, 0);
        alarmExpireCalendar.set(Calendar.SECOND, 0);
        alarmExpireCalendar.set(Calendar.MILLISECOND, 0);
        Calendar alarmShowMoreCalendar = Calendar.getInstance(Locale.getDefault());
        alarmShowMoreCalendar.set(Calendar.HOUR_OF_DAY, 0);
        alarmShowMoreCalendar.set(Calendar.MINUTE, 0);
        alarmShowMoreCalendar.set(Calendar.SECOND, 0);
        alarmShowMoreCalendar.set(Calendar.MILLISECOND, 0);
        long days = (alarmExpireCalendar.getTimeInMillis() - alarmShowMoreCalendar.getTimeInMillis()) / MILLIS_PER_DAY;
        // A same-day expiry gives 0 while still ahead and -1 once the moment has passed; earlier
        // days give negative counts.
        if (days == 0 && alarmExpireDateTimeInMillis <= Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) {
            days = -1;
        }
        return days;
    }
}
