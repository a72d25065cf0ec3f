/*
 * Logging facade whose methods all have empty bodies, so every call, logError included, discards
 * its message and throwable whatever enabled holds.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * Simple logging abstraction. All messages are discarded.
 */
public class RaLog {

    public static final String DEFAULT_TAG = "RemoteAccess";
    /**
     * Built once at class load from DEFAULT_TAG in brackets followed by a space.
     */
    public static final String LOG_PREFIX = "[" + DEFAULT_TAG + "] ";

    /**
     * Set by setEnabled, but no method in this class reads it, so it has no effect on logging
     * here.
     */
    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        RaLog.enabled = enabled;
    }

    public static void logDebug(String msg) {
    }

    public static void logInfo(String msg) {
    }

    public static void logVerbose(String msg) {
    }

    public static void logTrace(String msg) {
    }

    public static void logDebugTagged(String tag, String msg) {
    }

    public static void logInfoTagged(String tag, String msg) {
    }

    public static void logVerboseTagged(String tag, String msg) {
    }

    public static void logTraceTagged(String tag, String msg) {
    }

    public static void logError(String msg, Throwable throwable) {
    }

    public static void logWarning(String msg) {
    }


    public static void logWarningTagged(String tag, String msg) {
    }

}
