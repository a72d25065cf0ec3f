/*
 * Gates every log call of the device finder behind static switches and forwards it to a pluggable
 * Logger. Nothing is written until enableLogOutput(true) and setLogger() have both been called.
 * Each text message gets the default tag in brackets as a prefix, even when a different tag is
 * passed.
 */
package com.draratro.scalar.devicefinder;

public class DFLogger {

    private static final String DEFAULT_TAG = "UpnpDeviceFinder";

    private static final String APPLICATION_PREFIX = "[" + DEFAULT_TAG + "] ";;

    private static boolean VERBOSE_LOG_ENABLED = false;

    private static boolean LOG_ENABLED = false;

    /**
     * While this is null, every log method drops its message without error.
     */
    private static Logger sLogger = null;

    public static void enableLogOutput(boolean isEnabled) {
        LOG_ENABLED = isEnabled;
    }

    public static void enableVerboseLog(boolean isEnabled) {
        VERBOSE_LOG_ENABLED = isEnabled;

    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    static void v(String tag, String msg) {
        // Verbose output needs both switches, so enableVerboseLog(true) alone prints nothing.
        if (VERBOSE_LOG_ENABLED && LOG_ENABLED && sLogger != null) {
            sLogger.v(tag, APPLICATION_PREFIX + msg);
        }
    }

    static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    static void d(String tag, String msg) {
        if (LOG_ENABLED && sLogger != null) {
            sLogger.d(tag, APPLICATION_PREFIX + msg);
        }
    }

    static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    static void i(String tag, String msg) {
        if (LOG_ENABLED && sLogger != null) {
            sLogger.i(tag, APPLICATION_PREFIX + msg);
        }
    }

    static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    static void w(String tag, String msg) {
        if (LOG_ENABLED && sLogger != null) {
            sLogger.w(tag, APPLICATION_PREFIX + msg);
        }
    }

    static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    static void e(String tag, String msg) {
        if (LOG_ENABLED && sLogger != null) {
            sLogger.e(tag, APPLICATION_PREFIX + msg);
        }
    }

    /**
     * Stack traces skip the bracketed prefix and go straight to the Logger.
     */
    static void stacktrace(String tag, Throwable e) {
        if (LOG_ENABLED && sLogger != null) {
            sLogger.stacktrace(tag, e);
        }
    }
}
