package com.draratro.txp.data.epg;

import android.text.format.DateUtils;

import com.draratro.txp.util.CsxDateConverter;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers of the program guide. Airing start times travel as CSX date strings
 * ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC); durations are in seconds.
 */
public class DateTimeUtils {

    private static final long ONE_WEEK_IN_MILLIS = 7 * DateUtils.DAY_IN_MILLIS;

    private DateTimeUtils() {
    }

    public static String convertToCsxDateFormat(long timeInMillis) {
        return CsxDateConverter.toStringTime(timeInMillis);
    }

    /**
     * Returns null when the text is not a CSX date.
     */
    public static Date getDate(String csxDate) {
        if (csxDate == null) {
            return null;
        }
        long time = CsxDateConverter.toLongTime(csxDate);
        return time == 0L ? null : new Date(time);
    }

    /**
     * The start of the calendar's day at the given hour, in milliseconds since the epoch; the
     * guide's day starts at 4:00 (EpgConstants.DISPLAY_TIME_OFFSET).
     */
    public static long utcHourTimeInMilis(Calendar calendar, int hourOfDay) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, hourOfDay);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * True once the airing has ended. An unreadable start time counts as not past.
     */
    public static boolean isPastTime(String startTime, int durationSec) {
        return isPastTime(getDate(startTime), durationSec);
    }

    public static boolean isPastTime(Date startTime, int durationSec) {
        if (startTime == null) {
            return false;
        }
        long end = startTime.getTime() + durationSec * DateUtils.SECOND_IN_MILLIS;
        return System.currentTimeMillis() >= end;
    }

    /**
     * True while the airing is on: from its start up to (not including) its end.
     */
    public static boolean isCurrentTime(String startTime, int durationSec) {
        return isCurrentTime(startTime, durationSec, 0L, 0L);
    }

    /**
     * True from millisBefore ahead of the start up to millisAfter past the end.
     */
    public static boolean isCurrentTime(String startTime, int durationSec, long millisBefore, long millisAfter) {
        Date start = getDate(startTime);
        if (start == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        long from = start.getTime() - millisBefore;
        long to = start.getTime() + durationSec * DateUtils.SECOND_IN_MILLIS + millisAfter;
        return from <= now && now < to;
    }

    /**
     * True when the date is less than one week ahead of now.
     */
    public static boolean isInOneWeekTime(Date date) {
        if (date == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        return date.getTime() < now + ONE_WEEK_IN_MILLIS;
    }
}
