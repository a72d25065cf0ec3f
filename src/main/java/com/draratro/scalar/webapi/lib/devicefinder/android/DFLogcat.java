/*
 * A Logger that sends each device-finder log call to logcat at the matching level; stack traces
 * are turned into text and written at warning level.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.util.Log;

import com.draratro.scalar.webapi.lib.devicefinder.Logger;

/**
 * Writes the log of the device finder to logcat.
 */
class DFLogcat implements Logger {

    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void stacktrace(String tag, Throwable th) {
        // Converts the throwable and its causes to text, so the whole trace lands in one warning
        // entry.
        Log.w(tag, Log.getStackTraceString(th));
    }

    @Override
    public void v(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Log.w(tag, message);
    }
}
