/*
 * Filters log calls by a static minimum level before passing them to the console Log logger. The
 * level starts at SUPPRESS and changes only through setLogLevel. isLogEnabledForcibly asks native
 * code once whether logging is on and caches the answer in a nullable Boolean.
 */
package com.draratro.csx.enclave.common;

import com.draratro.csx.enclave.client.consolelog.Log;

/**
 * Utility class to input log in group of common API usages.
 *
 */
public class CommonLog {
    private static final String TAG = CommonLog.class.getSimpleName();

    /**
     * Null means not yet fetched. A failed native lookup returns false without caching, so the
     * next call tries again.
     */
    private static Boolean mCppCommonLogEnabled;
    private static Log.Level mLogLevel = Log.Level.SUPPRESS;

    private CommonLog() {
    }

    public static void d(final String tag, final String text) {
        if (isLoggable(Log.Level.DEBUG)) {
            Log.getLogger().d(tag, text);
        }
    }

    public static void e(final String tag, final String text) {
        if (isLoggable(Log.Level.ERROR)) {
            Log.getLogger().e(tag, text);
        }
    }

    public static void i(final String tag, final String text) {
        if (isLoggable(Log.Level.INFO)) {
            Log.getLogger().i(tag, text);
        }
    }

    private static boolean isLogEnabledForcibly() {
        if (mCppCommonLogEnabled != null) {
            return mCppCommonLogEnabled;
        }

        try {
            mCppCommonLogEnabled = JniCommonLog.isLoggable();
        } catch (UnsatisfiedLinkError e) {
            // An UnsatisfiedLinkError means the native library or symbol is not loaded; it is
            // logged and reported as false.
            Log.w(TAG, "isLogEnabledForcibly() failed to fetch status from C++ : " + e);
            return false;
        }

        return mCppCommonLogEnabled;
    }

    private static boolean isLoggable(Log.Level level) {
        // Uses the enum's declared order: a message passes when its level is declared at or after
        // mLogLevel. For example, with mLogLevel WARN, a WARN call logs and any level declared
        // before WARN does not.
        return mLogLevel.compareTo(level) <= 0;
    }

    public static void setLogLevel(final Log.Level logLevel) {
        mLogLevel = logLevel;
    }

    public static void v(final String tag, final String text) {
        if (isLoggable(Log.Level.VERBOSE)) {
            Log.getLogger().v(tag, text);
        }
    }

    public static void w(final String tag, final String text) {
        if (isLoggable(Log.Level.WARN)) {
            Log.getLogger().w(tag, text);
        }
    }
}
