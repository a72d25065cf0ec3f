package com.draratro.ui.utils;

import com.draratro.ui.R;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for displaying durations and elapsed times in a human-readable manner
 */
public class TimeFormat {
    /**
     * Convert a time string to a UTC timestamp.
     *
     * This assumes the time is in the format: yyyy-MM-dd'T'HH:mm
     */
    public static long utcTime(String time) {
        return utcTime(time, "yyyy-MM-dd'T'HH:mm");
    }

    /**
     * Convert a time string to a UTC timestamp.
     */
    public static long utcTime(String time, String fmt) {
        long millis = 0;

        SimpleDateFormat df = new SimpleDateFormat(fmt);
        // The string is parsed as UTC whatever the device zone is. A string that fails to parse
        // gives 0.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            millis = df.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    /**
     * Convert seconds into hh:mm:ss
     *
     * @param time Number of seconds (not millis)
     */
    public static String secondsToHms(long time) {
        return secondsToHms(time, true, true);
    }

    /**
     * Convert seconds into hh:mm:ss
     *
     * @param time Number of seconds (not millis)
     * @param showZeroHour If false, 00:mm:ss is shown as just mm:ss
     * @param padHours If hours should have a leading 0 (where appropriate considering showZeroHours)
     */
    public static String secondsToHms(long time, boolean showZeroHour, boolean padHours) {
        String result;

        // Zero always gives the full "00:00:00", even with showZeroHour false.
        if (time == 0) {
            result = "00:00:00";
        } else {
            // For example, 3725 gives 1 hour, 2 minutes and 5 seconds: "01:02:05", or "1:02:05"
            // without padHours.
            long hours = time / 3600;
            long leftSeconds = time - (hours * 3600);
            long minutes = leftSeconds / 60;
            long seconds = time % 60;
            String minutesAndSeconds = pad("0", minutes, 2) + ":" + pad("0", seconds, 2);

            if (showZeroHour || hours != 0) {
                result = (padHours ? pad("0", hours, 2) : hours) + ":" + minutesAndSeconds;
            } else {
                result = minutesAndSeconds;
            }
        }

        return result;
    }

    /**
     * Pad a number using the specified character
     *
     * @param padding Symbol to use for padding
     * @param number The number.
     * @param count The minimum length of the result
     */
    public static String pad(String padding, long number, int count) {
        String plainNumber = "" + number;

        // A number already count characters long or longer comes back unchanged.
        while (plainNumber.length() < count) {
            plainNumber = padding + plainNumber;
        }

        return plainNumber;
    }

    public static String formatTime(Context ctx, long unix) {
        Resources r = ctx.getResources();
        Time time = new Time();
        // unix is read as milliseconds in the default time zone.
        time.set(unix);

        String timeString = time.format(r.getString(R.string.hour_minute_ampm));

        // Only exactly 12:00 and 00:00 are replaced by the noon and midnight strings.
        if (time.minute == 0) {
            if (time.hour == 12) {
                timeString = r.getString(R.string.noon);
            } else if (time.hour == 0) {
                timeString = r.getString(R.string.midnight);
            }
        }

        return timeString;
    }

    /**
     * Use a strings.xml resource to format an elapsed time.
     *
     * @param context Application context
     * @param end Time in milliseconds the thing ended or will end.
     *
     * @return Relative time string
     */
    public static String getRelativeElapsedString(Context context, long end) {
        return getRelativeElapsedString(context, new Date().getTime(), end);
    }

    /**
     * Use a strings.xml resource to format an elapsed time.
     *
     * @param context Application context
     * @param end Time in milliseconds the thing ended or will end.
     * @param now Current time in milliseconds
     *
     * @return Relative time string
     */
    public static String getRelativeElapsedString(Context context, long now, long end) {
        Resources r = context.getResources();

        // Subtract to create time from now to "Event is/has occurred"
        int minutes = (int)((float)(end - now) / 1000.0f / 60.0f);
        // The casts truncate toward zero, so hours and minutes share a sign. For example, -90
        // minutes gives hours -1 and minutes -30.
        int hours = (int)((float)minutes / 60.0f);
        minutes -= hours * 60;

        int string = 0;
        String out = new String("0");

        // Hours (or 1 hour)...
        if (hours == 0 && minutes == 0) {
            string = R.string.just_ended;
        } else if ((hours == 1 || hours == -1) && (minutes > 1 || minutes < -1)) {
            // One hour with several minutes. These strings take only the minute count, so it is
            // moved into hours, which is what gets passed below.
            string = minutes < 0 ? R.string.elapsed_hours_singular_minutes_past : R.string.elapsed_hours_singular_minutes_future;
            hours = minutes;
        } else if ((hours > 1 || hours < -1) && (minutes == 1 || minutes == -1)) {
            // Several hours with exactly one minute. Only the hour count is passed to these
            // strings.
            string = hours < 0 ? R.string.elapsed_hours_minutes_singular_past : R.string.elapsed_hours_minutes_singular_future;
            minutes = hours;
        }

        // If we didn't catch a singular string above, find the appropriate string to use
        if (string != 0) {
            out = r.getString(string, Math.abs(hours));
        } else if (minutes != 0 || hours != 0){
            // When there are no hours, the sign of minutes picks the past or future string.
            int quantity = minutes < 0 ? R.plurals.elapsed_minutes_past : R.plurals.elapsed_minutes_future;

            if (hours != 0) {
                quantity = hours < 0 ? R.plurals.elapsed_hours_past : R.plurals.elapsed_hours_future;

                if (minutes < 1 && minutes > -1) {
                    // Whole hours only
                } else {
                    // Hours and minutes share a sign, so this only tells future from past. For
                    // example, 61 minutes ahead gives 1 hour, 1 minute and the plural future
                    // hours-and-minutes string.
                    if (minutes >= 0 && hours >= 0) {
                        quantity = R.plurals.elapsed_hours_minutes_future;
                    } else {
                        quantity = R.plurals.elapsed_hours_minutes_past;
                    }
                }
            } else {
                // With no hours, the minute count takes hours' place, so it drives the plural
                // choice and is the first format argument.
                hours = minutes;
            }

            String quantityString = r.getQuantityString(quantity, Math.abs(hours));

            // Both magnitudes are passed, and each format uses the ones it needs.
            out = String.format(quantityString, Math.abs(hours), Math.abs(minutes));
        }

        return out;
    }

    public static String getRelativeDurationString(Context context, long duration) {
        return getRelativeDurationString(context, new Date().getTime(), duration);
    }

    public static String getRelativeDurationString(Context context, long now, long duration) {
        Resources r = context.getResources();

        // Here duration is an absolute time in milliseconds compared with now.
        int minutes = (int)((float)(duration - now) / 1000.0f / 60.0f);
        int hours = (int)((float)minutes / 60.0f);

        String out;

        if (minutes < 0 || hours < 0) {
            // Past times use the platform relative span at minute resolution.
            out = DateUtils.getRelativeTimeSpanString(duration, now, DateUtils.MINUTE_IN_MILLIS).toString();
        } else {
            minutes -= hours * 60;

            int string = 0;
            out = new String("0");

            // Only non-negative values reach here. For example, 90 minutes gives the singular-hour
            // string with 30.
            if (hours == 1 && (minutes > 1 || minutes < -1)) {
                string = R.string.duration_hours_singular_minutes;
                hours = minutes;
            } else if ((hours > 1 || hours < -1) && (minutes == 1)) {
                string = R.string.duration_hours_minutes_singular;
                minutes = hours;
            }

            // If we didn't catch a singular string above, find the appropriate string to use
            if (string != 0) {
                out = r.getString(string, Math.abs(hours));
            } else if (minutes != 0 || hours != 0){
                int quantity = R.plurals.duration_minutes;

                if (hours != 0) {
                    quantity = R.plurals.duration_hours;

                    if (minutes < 1 && minutes > -1) {
                        // Whole hours only
                    } else {
                        quantity = R.plurals.duration_hours_minutes;
                    }
                } else {
                    hours = minutes;
                }

                String quantityString = r.getQuantityString(quantity, Math.abs(hours));

                out = String.format(quantityString, hours, minutes);
            }
        }

        return out;
    }
}
