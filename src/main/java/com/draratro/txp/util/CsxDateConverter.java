package com.draratro.txp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class provides functions for converting CSX-format datetime to system-specific one.
 */
public class CsxDateConverter {
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so every format and parse on
     * this shared instance holds sLock.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final Object sLock = new Object();

    static {
        // The literal 'Z' in the pattern is only correct if the fields are in UTC; without this
        // the device's local zone would be used.
        sFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * This converts input data into string expression.
     *
     * @param date date
     * @return string
     */
    public static String toStringTime(final Date date) {
        synchronized (sLock) {
            return sFormat.format(date);
        }
    }

    /**
     * This converts input data into string expression.
     *
     * @param date datetime in milliseconds
     * @return string
     */
    public static String toStringTime(final long date) {
        synchronized (sLock) {
            return sFormat.format(new Date(date));
        }
    }

    /**
     * This converts input data into long expression.
     *
     * @param date datetime
     * @return datetime in milliseconds, or 0 if it cannot be parsed
     */
    public static long toLongTime(final String date) {
        Date ret;
        synchronized (sLock) {
            try {
                ret = sFormat.parse(date);
            } catch (ParseException e) {
                // Unparseable text gives 0, which is also the epoch instant itself.
                return 0L;
            }
        }
        // The parsed Date is a new object, so reading it needs no lock.
        return ret.getTime();
    }
}
