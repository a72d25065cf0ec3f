/*
 * Gives the package a logging API shaped like android.util.Log whose methods discard their
 * arguments, plus a DEBUG flag read once from the platform logger.
 */
package com.draratro.huey.dlna;

/*
 * Logging facade. All logging calls are no-ops.
 */
public class Log {

    /**
     * Set once when the class loads: true only if the platform reports VERBOSE logging enabled for
     * the "huey" tag.
     */
    public static final boolean DEBUG = android.util.Log.isLoggable("huey", android.util.Log.VERBOSE);

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable tr) {
    }

    public static void i(String tag, String msg) {
    }

    public static void i(String tag, String msg, Throwable tr) {
    }

    public static void v(String tag, String msg) {
    }

    public static void v(String tag, String msg, Throwable tr) {
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String msg, Throwable tr) {
    }

}
