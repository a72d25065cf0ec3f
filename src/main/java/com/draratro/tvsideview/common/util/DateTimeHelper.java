/*
 * Wraps one Date, parsed or built at construction, and renders it as locale-aware time, date and
 * relative-day text. Every constructor first calls initFormats to capture the Context, a time
 * pattern that follows the system 12/24-hour setting, and the system short date format. The string
 * constructor then tries four ISO-like patterns in a fixed order and records whether a time of day
 * was present. Formatting methods return null, and the checks return false or 0, when no date was
 * obtained. The shared static formatters and CALENDAR are locked while in use, and
 * addHalfMinuteAndFormat replaces the stored date, so later calls see the shifted value.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper {
    public static final String TAG = "h";

    public static final String HOUR_FORMAT_24 = "24";
    public static final String TIME_PATTERN_24 = "HH:mm";
    public static final String TIME_PATTERN_12 = "hh:mm a";
    /**
     * Puts the am/pm marker before a 0-11 hour, so 13:05 renders as the PM marker followed by
     * "01:05".
     */
    public static final String TIME_PATTERN_JAPAN = "aKK:mm";

    /**
     * SimpleDateFormat.parse(String) accepts a matching prefix and ignores trailing text, so the
     * less specific patterns below would also match longer strings; they are therefore tried only
     * after the stricter ones fail.
     */
    public static final SimpleDateFormat ISO_WITH_OFFSET = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    public static final SimpleDateFormat ISO_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final SimpleDateFormat ISO_LOCAL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd");
    static {
        // Text without an offset is read in UTC for the first two formats and in the device's zone
        // for the last two.
        ISO_WITH_OFFSET.setTimeZone(TimeZone.getTimeZone("UTC"));
        ISO_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        ISO_LOCAL.setTimeZone(TimeZone.getDefault());
        DATE_ONLY.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Shared by all instances and used only by addHalfMinuteAndFormat, under a lock on itself.
     */
    public static final Calendar CALENDAR = Calendar.getInstance();

    public Context context;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dateFormat;
    /**
     * Set to true only by the string constructor, when a pattern that includes a time matched; the
     * other constructors leave it false.
     */
    public boolean hasTime = false;
    public Date date = null;
    public SimpleDateFormat slashDateFormat = null;

    /**
     * Example: "2015-04-01T10:00:00+0900" parses at the first step, while "2015-04-01" fails the
     * three timed patterns, matches DATE_ONLY and leaves hasTime false; if all four fail, date
     * stays null.
     */
    public DateTimeHelper(final Context context, final String dateTime) {
        initFormats(context);

        try {
            synchronized (ISO_WITH_OFFSET) {
                date = ISO_WITH_OFFSET.parse(dateTime);
            }
            // parse throws on failure, so this flag is reached only after a successful match.
            hasTime = true;
        } catch (final ParseException e) {
            DebugLog.logInfo(e.toString());
        }

        if (date == null) {
            try {
                synchronized (ISO_UTC) {
                    date = ISO_UTC.parse(dateTime);
                }
                hasTime = true;
            } catch (final ParseException e) {
                DebugLog.logInfo(e.toString());
            }
        }

        if (date == null) {
            try {
                synchronized (ISO_LOCAL) {
                    date = ISO_LOCAL.parse(dateTime);
                }
                hasTime = true;
            } catch (final ParseException e) {
                DebugLog.logInfo(e.toString());
            }
        }

        if (date == null) {
            try {
                synchronized (DATE_ONLY) {
                    date = DATE_ONLY.parse(dateTime);
                }
                hasTime = false;
            } catch (final ParseException e) {
                DebugLog.logInfo(e.toString());
            }
        }
    }

    /**
     * Parses with the caller's pattern and zone; on failure date stays null, and hasTime is never
     * set here.
     */
    public DateTimeHelper(final Context context, final String dateTime, final String format, final TimeZone tz) {
        initFormats(context);

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(tz);

        synchronized (this) {
            try {
                date = sdf.parse(dateTime);
            } catch (final ParseException e) {
                DebugLog.logInfo(e.toString());
            }
        }
    }

    public DateTimeHelper(final Context context, final Date date) {
        initFormats(context);
        // Copies the instant, so later changes to the caller's Date do not reach this helper; a
        // null argument throws NullPointerException.
        this.date = new Date(date.getTime());
    }

    public DateTimeHelper(final Context context, final long dateTimeInMillis) {
        initFormats(context);
        this.date = new Date(dateTimeInMillis);
    }

    public static final SimpleDateFormat createTimeFormat(final Context context) {
        // Follow the system's 12/24-hour setting
        final boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
        // Reads the system setting at call time, so each helper reflects the setting in force when
        // it was constructed.
        return new SimpleDateFormat(getTimePattern(is24HourFormat));
    }

    public static final String getTimePattern(final boolean is24HourFormat) {
        if (is24HourFormat) {
            return TIME_PATTERN_24;
        } else {
            // Locale.JAPAN equals only the exact Japanese-Japan locale, so other Japanese variants
            // get the 12-hour pattern.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                return TIME_PATTERN_JAPAN;
            } else {
                return TIME_PATTERN_12;
            }
        }
    }

    public String formatRange(final boolean isLocalFormat, final long durationInSeconds) {
        if (date == null)
            return null;

        // The end instant is the start plus durationInSeconds * 1000 ms, computed in long, e.g. a
        // 10:00 start with 1800 s gives "10:00 - 10:30" with the 24-hour pattern; both halves are
        // times of day, not dates.
        return formatDate(isLocalFormat) + " - " + formatTime(new Date((date.getTime() + durationInSeconds * 1000)), isLocalFormat);
    }

    public String formatDatePart() {
        if (date == null)
            return null;

        // Formats the short date while recording where the year field lies, then cuts the year and
        // one adjacent separator out of the text.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        FieldPosition dateField = new FieldPosition(DateFormat.YEAR_FIELD);
        StringBuffer sbResult = new StringBuffer();
        df.format(date, sbResult, dateField);

        int length = sbResult.length();
        String bufferedTargetString = null;

        // Year first: "2015/04/01" has the year at 0-4 of length 10, giving "04/01".
        if (dateField.getBeginIndex() == 0 && dateField.getEndIndex() < length - 1) {
            bufferedTargetString = sbResult.substring(dateField.getEndIndex() + 1, length);
        }
        // Year last: "4/1/15" has the year at 4-6 of length 6, giving "4/1".
        if (dateField.getEndIndex() == length && (dateField.getBeginIndex() - 1) > 0) {
            bufferedTargetString = sbResult.substring(0, dateField.getBeginIndex() - 1);
        }
        // Year followed by one trailing character: keeps only the text before the separator that
        // precedes the year.
        if (dateField.getEndIndex() == length - 1 && (dateField.getBeginIndex() - 1) > 0) {
            bufferedTargetString = sbResult.substring(0, dateField.getBeginIndex() - 1);
        }
        // Year in the middle: joins the text before its leading separator with the text from the
        // year's end, so the trailing separator is kept; this check runs last, so it wins over
        // earlier matches.
        if ((dateField.getBeginIndex() - 1) > 0
                && dateField.getEndIndex() + 1 < length - 1) {
            bufferedTargetString = sbResult.substring(0, dateField.getBeginIndex() - 1)
                    + sbResult.substring(dateField.getEndIndex(), length);
        }

        // When no case matched, an empty string is returned instead of null.
        if (null == bufferedTargetString) {
            bufferedTargetString = "";
        }
        return bufferedTargetString;
    }

    public synchronized String getDisplayText() {
        return formatDisplayDate(true);
    }

    /**
     * Days are matched by comparing strings from the system short date format in the device's
     * zone, so any time on the same calendar day counts. A matching day is shown as the today,
     * tomorrow or yesterday label alone; any other day is shown as the year-less date from
     * formatDatePart plus the weekday, e.g. "04/01(Wed)".
     */
    public synchronized String formatDisplayDate(boolean showTodayTomorrow) {
        if (date == null)
            return null;

        StringBuffer stringBuffer = new StringBuffer();
        boolean isHasTodayTomorrow = false;
        if (showTodayTomorrow) {
            // Get today
            final Calendar calendarToday = Calendar.getInstance();
            Date today   = new Date(calendarToday.getTimeInMillis());

            // Get tomorrow
            final Calendar calendarTomorrow = Calendar.getInstance();
            calendarTomorrow.add(Calendar.DATE, 1);
            Date tomorrow = new Date(calendarTomorrow.getTimeInMillis());

            // Get yesterday
            final Calendar calendarYesterday = Calendar.getInstance();
            calendarYesterday.add(Calendar.DATE, -1);
            Date yesterday = new Date(calendarYesterday.getTimeInMillis());

            String dF = dateFormat.format(date);
            if (dF.equals(dateFormat.format(today))) {
                final String todayText = context.getString(com.draratro.tvsideview.common.CommonStringIds.GenreStringIds.today);
                stringBuffer.append(todayText);
                isHasTodayTomorrow = true;
            } else if(dF.equals(dateFormat.format(tomorrow))) {
                final String tomorrowText = context.getString(com.draratro.tvsideview.common.CommonStringIds.GenreStringIds.tomorrow);
                stringBuffer.append(tomorrowText);
                isHasTodayTomorrow = true;
            } else if(dF.equals(dateFormat.format(yesterday))) {
                final String yesterdayText = context.getString(com.draratro.tvsideview.common.CommonStringIds.GenreStringIds.yesterday);
                stringBuffer.append(yesterdayText);
                isHasTodayTomorrow = true;
            }
        }
        if (!isHasTodayTomorrow) {
            String datePartText = formatDatePart();
            SimpleDateFormat weekFormat = new SimpleDateFormat("(EEE)", Locale.getDefault());
            stringBuffer.append(datePartText + weekFormat.format(date));
        }

        return stringBuffer.toString();
    }

    /**
     * Without a local format, a clone of timeFormat is set to UTC, so the instance's shared
     * formatter keeps the device zone for other callers.
     */
    public final synchronized String formatTime(final Date dateTime, final boolean isLocalFormat) {
        if (dateTime == null)
            return null;

        long myTime = dateTime.getTime();

        Calendar  myCalendar = Calendar.getInstance();
        myCalendar.setTimeInMillis(myTime);
        final Date myDate   = new Date(myCalendar.getTimeInMillis());

        if (!isLocalFormat) {
            SimpleDateFormat df = (SimpleDateFormat)timeFormat.clone();
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(myDate);
        }

        return timeFormat.format(myDate);
    }

    /**
     * Renders the stored date through formatTime, so the result is the time of day, not the
     * calendar date.
     */
    public synchronized String formatDate(final boolean isLocalFormat) {
        return formatTime(date, isLocalFormat);
    }

    /**
     * Returns 0 when no date was obtained.
     */
    public long getTimeMillis() {
        long time = 0;
        if (date != null) {
            time = date.getTime();
        }

        return time;
    }

    /**
     * Goes through addHalfMinuteAndFormat, so a local-format call also shifts the stored date by
     * 30 seconds.
     */
    public String formatDateTime(final boolean isLocalFormat) {
        return addHalfMinuteAndFormat(isLocalFormat, false);
    }

    /**
     * The non-local path formats the unshifted date in UTC with the system date pattern and
     * ignores slash. The local path adds 30 seconds to the stored date and keeps the result, so
     * each call moves the date again, e.g. 23:59:40 becomes 00:00:10 on the next day and the
     * formatted date rolls over.
     */
    public synchronized String addHalfMinuteAndFormat(final boolean isLocalFormat, final boolean slash) {
        if (date == null)
            return null;

        if (!isLocalFormat) {
            SimpleDateFormat df = (SimpleDateFormat)dateFormat.clone();
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(date);
        }

        // Add 30 seconds to the time.
        Calendar cal = CALENDAR;

        // CALENDAR is static and shared across instances, so setTime, add and getTime must run
        // under its lock as one step.
        synchronized (cal) {
            cal.setTime(date);
            cal.add(Calendar.SECOND, 30);
            date = cal.getTime();
        }

        if (slash) {
            // The yyyy/MM/dd format is built on first use and reused by later slash calls on this
            // instance.
            if (null == slashDateFormat) {
                slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            }
            return slashDateFormat.format(date);
        }

        return dateFormat.format(date);
    }

    /**
     * Appends the weekday to the system date pattern, e.g. "4/1/2015(Wed)". The stored date is not
     * shifted, and UTC is used only for a non-local format.
     */
    public String formatWithWeekday(final boolean isLocalFormat) {
        if (date == null)
            return null;

        String dp = dateFormat.toPattern();
        // the pattern specifies the day of a week
        dp += "(E)";
        final SimpleDateFormat sdf = new SimpleDateFormat(dp);
        if (!isLocalFormat) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return sdf.format(date);
    }

    public final boolean getHasTime() {
        return hasTime;
    }

    /**
     * Must run before any formatting, because the format fields and context start out null; every
     * constructor calls it first.
     */
    public final void initFormats(final Context context) {
        timeFormat = createTimeFormat(context);
        dateFormat = (SimpleDateFormat)android.text.format.DateFormat.getDateFormat(context);
        this.context = context;
    }

    /**
     * True when the system short date format gives the same text for the stored date and for now.
     */
    public synchronized boolean isToday(){
        if (date == null)
            return false;

        // Get today
        final Calendar calendarToday = Calendar.getInstance();
        Date today = new Date(calendarToday.getTimeInMillis());
        if (dateFormat.format(date).equals(dateFormat.format(today))) {
            return true;
        }

        return false;
    }

    /**
     * Compares the stored date's formatted day with the formatted day one calendar day after now.
     */
    public synchronized boolean isTomorrow(){
        if (date == null)
            return false;

        // Get tomorrow
        final Calendar calendarTomorrow = Calendar.getInstance();
        calendarTomorrow.add(Calendar.DATE, 1);
        Date tomorrow = new Date(calendarTomorrow.getTimeInMillis());

        if (dateFormat.format(date).equals(dateFormat.format(tomorrow))) {
            return true;
        }

        return false;
    }
}
