/*
 * Mirrors the DebugLog method set with every body empty, so release code can call the same
 * logging, toast and view-dump methods while nothing is logged or shown. Unlike DebugLog,
 * setDebugEnabled keeps no state here. showToast therefore stays silent whatever was passed to it
 * earlier.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.view.View;

public class ReleaseLog {

    public static void logVerbose(String message) {
    }

    public static void logVerbose(String tag, String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void logInfo(String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logError(Throwable t) {
    }

    public static void logError(String message, Throwable t) {
    }

    /**
     * Takes a view but reads nothing from it, so calling it has no effect on the view.
     */
    public static void logView(Context context, View view) {
    }

    public static void showToast(Context context, String message) {
    }

    public static void logTrace(String message) {
    }

    public static void logTrace(String tag, String message) {
    }

    public static void logLifeCycle(String message) {
    }

    public static void logLifeCycle(String tag, String message) {
    }
}
