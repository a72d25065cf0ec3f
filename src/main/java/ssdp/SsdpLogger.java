/*
 * Static gateway for the package's logging. Each call forwards to the installed Logger2 only while
 * logging is enabled and a logger is set, and verbose calls also need the verbose flag. Messages
 * get the bracketed LOG_TAG prefix, and the one-argument overloads use LOG_TAG as the tag. The
 * flags and logger are plain static fields shared by every thread.
 */
package ssdp;

public final class SsdpLogger {
    public static final String LOG_TAG = "UpnpDeviceFinder";
    public static final String PREFIX = "[" + LOG_TAG + "]" + " ";

    /**
     * Null until setLogger is called; while null, every call is a no-op.
     */
    public static Logger2 mLogger;
    public static boolean mEnabled;
    public static boolean mVerboseEnabled;

    public static void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public static void setVerbose(boolean enabled) {
        mVerboseEnabled = enabled;
    }

    public static void setLogger(Logger2 logger) {
        mLogger = logger;
    }

    public static void verbose(String msg) {
        verbose(LOG_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        // All three conditions must hold, so setEnabled(true) alone does not show verbose output.
        if (mVerboseEnabled && mEnabled && mLogger != null) {
            mLogger.v(tag, PREFIX + msg);
        }
    }

    public static void info(String msg) {
        info(LOG_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (mEnabled && mLogger != null) {
            mLogger.i(tag, PREFIX + msg);
        }
    }

    public static void debug(String msg) {
        debug(LOG_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (mEnabled && mLogger != null) {
            mLogger.d(tag, PREFIX + msg);
        }
    }

    public static void error(String msg) {
        error(LOG_TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (mEnabled && mLogger != null) {
            mLogger.e(tag, PREFIX + msg);
        }
    }

    public static void warn(String msg) {
        warn(LOG_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (mEnabled && mLogger != null) {
            mLogger.w(tag, PREFIX + msg);
        }
    }

    public static void exception(String tag, Throwable tr) {
        // Exceptions are passed through without the prefix.
        if (mEnabled && mLogger != null) {
            mLogger.exception(tag, tr);
        }
    }
}
