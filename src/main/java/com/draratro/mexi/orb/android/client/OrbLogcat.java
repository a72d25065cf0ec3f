package com.draratro.mexi.orb.android.client;

import android.util.Log;

import com.draratro.mexi.orb.client.OrbLogger;
import com.draratro.mexi.orb.client.OrbLogger.OrbDebugLogInterface;

/**
 * Utility class for debugging for Android.
 */
public class OrbLogcat implements OrbDebugLogInterface {
    /**
     * Instances are created only by setDebugMode.
     */
    private OrbLogcat() {
    }

    /**
     * Static method to activate debug mode.
     * @param b to activate debug mode
     */
    public static void setDebugMode(boolean b) {
        OrbLogger.setDebugMode(b);
        // Disabling changes only the flag; the previously installed debugger stays in place. Each
        // enable installs a fresh instance.
        if (b) {
            OrbLogger.setDebugger(new OrbLogcat());
        }
    }

    /**
     * Static method to activate verbose mode.
     * @param b to activate verbose mode
     */
    public static void setVerboseMode(boolean b) {
        OrbLogger.setVerboseMode(b);
    }

    @Override
    public void log(String tag, String logStr) {
        // Every line carries the [MEXI] prefix, so library output can be filtered in logcat.
        Log.d(tag, "[MEXI] " + logStr);
    }

    @Override
    public void log(String tag, String msg, String logStr) {
        Log.d(tag, "[MEXI] " + msg + " - " + logStr);
    }

    @Override
    public void verboseLog(String tag, String logStr) {
        Log.v(tag, "[MEXI] " + logStr);
    }

    @Override
    public void verboseLog(String tag, String msg, String logStr) {
        Log.v(tag, "[MEXI] " + msg + " - " + logStr);
    }

    @Override
    public void stacktrace(String tag, Throwable tr) {
        // Stack traces are logged at error level, whichever of the debug or verbose modes is on.
        Log.e(tag, "[MEXI] Exception stack trace", tr);
    }
}
