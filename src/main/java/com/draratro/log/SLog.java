package com.draratro.log;

import android.util.Log;

/**
 * Static logging facade over android.util.Log. Callers guard costly or verbose output with
 * {@link #DEBUG}.
 */
public final class SLog {

    /**
     * Set for debug builds only; release builds skip the guarded output.
     */
    public static final boolean DEBUG = false;

    private SLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void exception(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
