/*
 * Date helpers for the program guide, which uses a display day shifted back by
 * EpgConstants.DISPLAY_TIME_OFFSET hours (4) from local time. getCurrentDisplayLocalCalendar
 * builds that shifted "now", isToday and isLastday compare a calendar against one-day windows
 * derived from it, and convertCustomToUtc adds the same offset back.
 */
package com.draratro.txp.data.epg;

import android.text.format.DateUtils;

import java.util.Calendar;

public class CalendarUtil {
    private CalendarUtil() {
    }

    public static boolean isToday(Calendar calendar) {
        if (calendar == null) {
            return false;
        }
        // Using the display calendar means that just after local midnight the date is still the
        // previous one, so items before the offset hour stay on the previous guide day.
        Calendar today = getCurrentDisplayLocalCalendar();
        long timeInMillis = DateTimeUtils.utcHourTimeInMilis(today, 0);
        long calendarTime = calendar.getTimeInMillis();

        // The lower bound is inclusive, so a time exactly at the start of the display day is
        // counted as today.
        return timeInMillis <= calendarTime && calendarTime < timeInMillis + DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Checks the window starting GUIDE_DISPLAY_DAYS (8) days after the current display day; the
     * lower bound is strict, so a time exactly at that base is not counted.
     */
    public static boolean isLastday(Calendar calendar) {
        Calendar lastDay = getCurrentDisplayLocalCalendar();
        lastDay.add(Calendar.DATE, EpgConstants.GUIDE_DISPLAY_DAYS);
        long timeInMillis = DateTimeUtils.utcHourTimeInMilis(lastDay, 0);
        long calendarTime = calendar.getTimeInMillis();

        return timeInMillis < calendarTime && calendarTime < timeInMillis + DateUtils.DAY_IN_MILLIS;
    }

    /**
    * Get calendar with EPG display time, return current
    * TimeZone.It's (local time - EpgConstants.DISPLAY_TIME_OFFSET)
    *
    * @return calendar
    */
    public static Calendar getCurrentDisplayLocalCalendar() {
        // Example: at 03:00 local, subtracting 4 hours gives 23:00 on the previous day, so that
        // day stays the display day until 04:00.
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        long currentDisplayTimeInMillis = currentTimeInMillis - (DateUtils.HOUR_IN_MILLIS *
                EpgConstants.DISPLAY_TIME_OFFSET);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentDisplayTimeInMillis);

        return calendar;
    }


    /**
     * Reverses the offset subtraction: a display time of 00:00 becomes 04:00, adding 4 times
     * HOUR_IN_MILLIS.
     */
    public static long convertCustomToUtc(long customTime) {
        return customTime + (EpgConstants.DISPLAY_TIME_OFFSET * DateUtils.HOUR_IN_MILLIS);
    }
}
