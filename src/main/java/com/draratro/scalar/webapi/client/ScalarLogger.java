/*
 * Wraps android.util.Log for the client library: each method writes only while the public
 * isEnabled flag is true, and prefixes the message with "[ScalarWebAPI] ". The tagless v and
 * stackTrace use the tag "ScalarWebAPI", and stack traces are logged at warning level.
 */
package com.draratro.scalar.webapi.client;

import android.util.Log;

/**
 * Log output of the web API client library. Nothing is written until {@link #isEnabled} is set.
 */
public final class ScalarLogger {
    private static final String PREFIX = "[ScalarWebAPI] ";

    /** Master switch, off by default. */
    public static boolean isEnabled = false;

    private ScalarLogger() {
    }

    public static void v(String message) {
        v("ScalarWebAPI", message);
    }

    public static void v(String tag, String message) {
        if (isEnabled) {
            Log.v(tag, PREFIX + message);
        }
    }

    public static void d(String tag, String message) {
        if (isEnabled) {
            Log.d(tag, PREFIX + message);
        }
    }

    public static void i(String tag, String message) {
        if (isEnabled) {
            Log.i(tag, PREFIX + message);
        }
    }

    public static void e(String tag, String message) {
        if (isEnabled) {
            Log.e(tag, PREFIX + message);
        }
    }

    public static void stackTrace(Throwable t) {
        if (isEnabled) {
            Log.w("ScalarWebAPI", PREFIX + Log.getStackTraceString(t));
        }
    }
}
