/*
 * Static logging front for the client that needs no instance. Each level (v, i, d, w, e, l) takes
 * either a message alone or a tag with a message, and two further methods take a Throwable.
 */
package com.draratro.csx.metafrontclient.util;

public class DevLog {

    private final static String APPLICATION_PREFIX = "[DradaTecClient] ";
    private final static String DEFAULT_TAG = "DradaTecClient";

    private static boolean LOG_ENABLED;

    /**
     * Stores the flag in a static field, so one call sets it for every caller in the process until
     * the next call.
     */
    public static void enableLogOutput(boolean enable) {
        LOG_ENABLED = enable;
    }

    // Log output is disabled: all logging methods are no-ops.

    public static void v(String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void d(String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void w(String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void e(String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void l(String message) {
    }

    public static void l(String tag, String message) {
    }

    public static void stackTrace(Throwable throwable) {
    }

    public static void stacktrace(String message, Throwable throwable) {
    }

}
