/*
 * Static logging helpers in which most methods forward to a few that call android.util.Log:
 * verbose, debug, info, warn, error and exception do the writing. The short and alternative names
 * delegate to them. Throwables logged without a tag go to error(Throwable) under DEFAULT_TAG.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log facade: writes to the Android log under the caller's tag. A caller that passes an
 * object instead of a tag logs under that object's class name. The toast methods show the text
 * briefly on screen as well.
 */
public class Logger {

    private static final String DEFAULT_TAG = "TvSideView";

    /**
     * Picks the tag for the Object overloads. null gives DEFAULT_TAG, a String is used as is, and
     * anything else gives its class's simple name; for example, an ArrayList gives "ArrayList" and
     * an anonymous class gives an empty tag.
     */
    private static String tagOf(Object source) {
        if (source == null) {
            return DEFAULT_TAG;
        }
        return source instanceof String ? (String) source : source.getClass().getSimpleName();
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Chosen at compile time only when the argument's static type is not String. tagOf still uses
     * a String passed as Object as the tag itself.
     */
    public static void warn(Object source, String msg) {
        Log.w(tagOf(source), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The message is the Throwable's string form, and passing t makes Log add its stack trace.
     */
    public static void error(Throwable t) {
        Log.e(DEFAULT_TAG, String.valueOf(t), t);
    }

    public static void errorWithoutTag(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(Object source, String msg) {
        Log.e(tagOf(source), String.valueOf(msg));
    }

    public static void e(Throwable t) {
        error(t);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void exception(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logException(String tag, Throwable t) {
        exception(tag, t);
    }

    public static void printStackTrace(Throwable t) {
        error(t);
    }

    /**
     * Logs the text, then shows a short toast only when a context is given. showToast and
     * debugToast behave the same way.
     */
    public static void toast(Context context, String msg) {
        debug(DEFAULT_TAG, msg);
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String msg) {
        toast(context, msg);
    }

    public static void debugToast(Context context, String msg) {
        toast(context, msg);
    }
}
