/*
 * Formats a time zone offset given in milliseconds as a sign followed by two-digit hours and
 * minutes, such as "+0900", and also exposes the raw offset of the default zone.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.TimeZone;

public class Timezone {

    public static String stringValue() {
        // getRawOffset leaves out daylight saving time, so the string always shows the
        // standard-time offset.
        int offset = TimeZone.getDefault().getRawOffset();
        return stringValue(offset);
    }

    public static String stringValue(int timezoneOffset) {
        StringBuilder builder = new StringBuilder();
        if (timezoneOffset < 0) {
            timezoneOffset *= -1;
            builder.append("-");
        } else {
            builder.append("+");
        }
        // For example, -19800000 ms gets the sign "-", then 19800000 / 3600000 = 5 hours and the
        // remainder 1800000 / 60000 = 30 minutes, giving "-0530".
        addTime(timezoneOffset / (60 * 60 * 1000), builder);
        addTime((timezoneOffset % (60 * 60 * 1000)) / (60 * 1000), builder);

        return builder.toString();
    }

    private static void addTime(int minutes, StringBuilder builder) {
        String timezoneOffsetStr = String.valueOf(minutes);
        // Pads a single digit with a leading zero; the parameter holds hours on the first call and
        // minutes on the second.
        if (1 == timezoneOffsetStr.length()) {
            builder.append("0");
        }
        builder.append(timezoneOffsetStr);
    }

    public static int timeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getRawOffset();
    }
}
