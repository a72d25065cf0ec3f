package com.draratro.mexi.orb.client.android;

import android.util.Log;

import com.draratro.mexi.orb.client.OrbLogger;
import com.draratro.mexi.orb.client.OrbLogger.OrbDebugLogInterface;

/**
 * {@link OrbDebugLogInterface} implementation for Android logcat.
 */
public final class OrbLogcat implements OrbDebugLogInterface {

    /**
     * Instances are made only by setDebugMode.
     */
    private OrbLogcat() {
        // prevent from other classes.
    }

    /**
     * Sets ORB Client debug mode.
     * 
     * @param enabled
     *            debug mode is enabled when true, otherwise disabled.
     */
    public static void setDebugMode(boolean enabled) {
        OrbLogger.setDebugMode(enabled);

        // Disabling only turns debug mode off and installs nothing. Each enable installs a fresh
        // instance.
        if (enabled) {
            OrbLogger.setDebugger(new OrbLogcat());
        }
    }

    /**
     * Sets ORB Client verbose mode.
     * 
     * @param enabled
     *            verbose mode is enabled when true, otherwise disabled.
     */
    public static void setVerboseMode(boolean enabled) {
        OrbLogger.setVerboseMode(enabled);
    }

    @Override
    public void log(String tag, String message) {
        // The "[MEXI]" prefix lets this library's lines be filtered in logcat.
        Log.d(tag, "[MEXI] " + message);
    }

    @Override
    public void log(String tag, String action, String message) {
        // Messages with an action are logged as "action - message".
        Log.d(tag, "[MEXI] " + action + " - " + message);
    }

    @Override
    public void verboseLog(String tag, String message) {
        Log.v(tag, "[MEXI] " + message);
    }

    @Override
    public void verboseLog(String tag, String action, String message) {
        Log.v(tag, "[MEXI] " + action + " - " + message);
    }

    @Override
    public void stacktrace(String tag, Throwable exception) {
        Log.e(tag, "[MEXI] Exception stack trace", exception);
    }

}
