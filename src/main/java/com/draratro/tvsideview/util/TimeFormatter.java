/*
 * Formats epoch milliseconds as a locale-shaped date and time, and formats durations as h:mm:ss or
 * m:ss. configure must run first, because it stores the date pattern, the 24-hour choice and the
 * CJK-locale flag in static fields that formatDateTime reads on every call.
 */
package com.draratro.tvsideview.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    public static SimpleDateFormat formatter;

    public static boolean use24Hour;

    public static String datePattern;

    public static boolean isCjkLocale;

    /**
     * Builds a new formatter on every call from datePattern plus the weekday and the time. In the
     * 12-hour form, the AM/PM marker goes before the hour for CJK locales and after the minutes
     * otherwise. The class-level lock keeps concurrent calls from replacing the shared formatter
     * while another call is formatting.
     */
    public static synchronized String formatDateTime(long msTime) {

        if (!use24Hour) {
            if (isCjkLocale) {
                // Add [a ] before "hh".
                formatter = new SimpleDateFormat(datePattern + " (EE) a hh:mm", Locale.getDefault());
            } else {
                // Add [ a] after "mm".
                formatter = new SimpleDateFormat(datePattern + " (EE) hh:mm a", Locale.getDefault());
            }
        } else {
            formatter = new SimpleDateFormat(datePattern + " (EE) HH:mm", Locale.getDefault());
        }

        Date date = new Date(new Timestamp(msTime).getTime());
        String formattedStr;

        synchronized (formatter) {
            formattedStr = formatter.format(date);
        }

        return formattedStr;
    }

    /**
     * 3,725,000 ms is 1 h, 2 min and 5 s, giving "1:02:05"; 125,000 ms has no hour and gives
     * "2:05". Leftover milliseconds are truncated.
     */
    public static String formatDuration(long duration) {
        long hour = TimeUnit.MILLISECONDS.toHours(duration);
        long min = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hour));
        long sec = TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(min));

        if (hour > 0) {

            return String.format("%d:%02d:%02d", hour, min, sec);
        } else {
            return String.format("%d:%02d", min, sec);
        }
    }

    public static void configure(boolean localeUse24HourFormat, String localeDatePattern, Locale locale) {
        String cjkLocaleList[] = {
                Locale.CHINESE.toString(),
                Locale.JAPANESE.toString(),
                Locale.KOREAN.toString()
        };

        isCjkLocale = false;
        // Matches when the locale string contains "zh", "ja" or "ko", so region variants such as
        // zh_TW count too.
        for (String localeStr : cjkLocaleList) {
            if (locale.toString().contains(localeStr)) {
                isCjkLocale = true;
                break;
            }
        }

        use24Hour = localeUse24HourFormat;
        datePattern = localeDatePattern;
    }
}
