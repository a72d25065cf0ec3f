/*
 * Turns a Calendar into the start of its six-hour block in UTC (00, 06, 12 or 18) with minutes and
 * seconds set to zero; for example, 14:37 becomes 12:00.
 */
package com.draratro.tvsideview.common.util;

import java.util.Calendar;
import java.util.TimeZone;

public class DayPartCalendar {

    public Calendar calendar;

    public DayPartCalendar(Calendar cal) {
        // The caller's calendar object is itself switched to UTC and changed, and the hour is read
        // after the switch.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        calendar = cal;

        // round hour to start of a dayPart
        if (hour >= 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (hour >= 6) {
            calendar.set(Calendar.HOUR_OF_DAY, 6);
        }
        if (hour >= 12) {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
        }
        if (hour >= 18) {
            calendar.set(Calendar.HOUR_OF_DAY, 18);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
