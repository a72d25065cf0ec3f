/*
 * Forwards log messages to android.util.Log at six levels, but only when a global switch is on and
 * the platform reports the tag as loggable at that level. on() and off() flip the switch for the
 * whole process, and it starts out equal to DEBUG.
 */
package com.draratro.util;

import android.util.Log;

/**
 * A utility class to log messages that can be switched on and off.
 */
public class Logger {
    public static final boolean DEBUG = true;
    private static boolean ON = DEBUG;

    public static void on() {
        ON = true;
    }

    public static void off() {
        ON = false;
    }

    public static void v(String tag, String msg) {
        if (isLoggable(tag, Log.VERBOSE))
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isLoggable(tag, Log.DEBUG))
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isLoggable(tag, Log.INFO))
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isLoggable(tag, Log.WARN))
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLoggable(tag, Log.ERROR))
            Log.e(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        if (isLoggable(tag, Log.ASSERT))
            Log.wtf(tag, msg);
    }

    /**
     * Both checks must pass: even with ON true, Log.isLoggable() still filters by the level
     * configured for the tag.
     */
    private static boolean isLoggable(String tag, int level) {
        return ON && Log.isLoggable(tag, level);
    }
}
