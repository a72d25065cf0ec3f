/*
 * Parses date-time strings as UTC into epoch milliseconds and formats second counts as zero-padded
 * hours:minutes:seconds.
 */
package com.draratro.util;

import com.draratro.log.SLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Time {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd'T'HH:mm";

    public static long getUtcTime(String time) {
        return getUtcTime(time, FORMAT_DATE_TIME);
    }

    /**
     * Returns 0 when parsing fails, the same value as the epoch itself; for example
     * "1970-01-01T00:01" gives 60000.
     */
    public static long getUtcTime(String time, String format) {
        SimpleDateFormat dataformat = new SimpleDateFormat(format);
        TimeZone utc_zone = TimeZone.getTimeZone("UTC");
        dataformat.setTimeZone(utc_zone);

        long timeInMills = 0;
        try {
            timeInMills = dataformat.parse(time).getTime();
        } catch (ParseException e) {
            if (SLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return timeInMills;
    }

    public static String secondsToHms(long seconds) {
        if (seconds == 0) {
            return "00:00:00";
        }

        // For example, 3725 seconds gives 1 hour with 125 left, then 2 minutes and 5 seconds, so
        // "01:02:05"; hours beyond 99 keep all their digits.
        long hours = seconds / 3600;
        seconds -= (hours * 3600);
        long minutes = seconds / 60;
        seconds -= (minutes * 60);

        return pad("0", hours, 2) + ":" + pad("0", minutes, 2) + ":" + pad("0", seconds, 2);
    }

    /**
     * Prepends prefix until the string reaches length; longer values come back unchanged.
     */
    public static String pad(String prefix, long value, int length) {
        String ret = value + "";

        while (ret.length() < length) {
            ret = prefix + ret;
        }

        return ret;
    }

}
