/*
 * Debug-only diagnostics: every log method returns without producing output, so a call costs only
 * the evaluation of its arguments. The single piece of state is the static debugEnabled flag, set
 * through setDebugEnabled. That flag gates showToast, the only method here that produces visible
 * output.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.widget.Toast;

public class DebugLog {
    /**
     * Process-wide and false by default, so toasts stay hidden until setDebugEnabled(true) is
     * called.
     */
    public static boolean debugEnabled = false;

    public static final String TAG = "TvSideView";
    public static final String TAG_PREFIX = "[TvSideView] ";
    public static final String LIFECYCLE_PREFIX = "[LifeCycle] ";

    public static void logVerbose(String message) {
    }

    public static void logVerbose(String tag, String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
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

    public static void showToast(Context context, String message) {
        if (!debugEnabled) {
            return;
        }
        // Uses the application context so the toast is not tied to an activity; a null context is
        // skipped without error.
        if (context != null && context.getApplicationContext() != null) {
            // The message is prefixed with the tag, e.g. "TvSideView: connected".
            Toast.makeText(context.getApplicationContext(), TAG + ": " + message, Toast.LENGTH_LONG).show();
        }
    }

    public static void logLifeCycle(String message) {
    }

    public static void logLifeCycle(String tag, String message) {
    }

    public static void logTrace(String message) {
    }

    public static void logTrace(String tag, String message) {
    }
}
