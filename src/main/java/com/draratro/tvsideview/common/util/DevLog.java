/*
 * Static logging helpers. The one-letter methods call android.util.Log directly, and the long
 * names forward to them, so each level has one place that writes.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Development log facade: writes to the Android log under the caller's tag (l is the
 * life-cycle level, logged as debug). toast shows the text briefly on screen as well.
 */
public class DevLog {

    private static final String DEFAULT_TAG = "TvSideView";

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void l(String tag, String msg) {
        // The message is joined to DebugLog.LIFECYCLE_PREFIX by string concatenation, so a null
        // message also logs as "null".
        Log.d(tag, DebugLog.LIFECYCLE_PREFIX + msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * The message is the Throwable's string form, and passing t makes Log write its stack trace.
     * stackTrace and printStackTrace use DEFAULT_TAG.
     */
    public static void logException(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void stacktrace(String tag, Throwable t) {
        logException(tag, t);
    }

    public static void stackTrace(Throwable t) {
        logException(DEFAULT_TAG, t);
    }

    public static void printStackTrace(Throwable t) {
        stackTrace(t);
    }

    /**
     * Logs the text first, then shows the toast only when a context is given; with a null context
     * the text is still logged.
     */
    public static void toast(Context context, String msg) {
        d(DEFAULT_TAG, msg);
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
