/*
 * Static wrappers that pass the tag and message straight to android.util.Log at verbose, debug,
 * info or error level; stack traces go at error level under the fixed tag "RDIS".
 */
package com.draratro.rdis.common;

import android.util.Log;

/**
 * Logging of the RDIS library, through android.util.Log.
 */
public final class Dbg {

    private Dbg() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(Throwable e) {
        Log.e("RDIS", Log.getStackTraceString(e));
    }
}
