package com.draratro.sel.espresso.log;

import android.util.Log;

/**
 * Logging of the espresso engine: writes to the Android log; DEBUG guards the verbose lines.
 */
public final class SLog {

    public static final boolean DEBUG = false;

    private SLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void exception(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }
}
