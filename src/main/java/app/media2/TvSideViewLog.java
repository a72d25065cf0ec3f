/*
 * Same shape as DradaTecLog, but every log and print method here has an empty body, so those calls
 * do nothing whether or not enabled is set. Only showToast has an effect, and only while enabled
 * is true.
 */
package app.media2;

import android.content.Context;
import android.widget.Toast;

public class TvSideViewLog {
    public static final String tagPrefix = "[TvSideViewPlayer] ";
    public static final String tag = "TvSideViewPlayer";
    public static final String lifeCyclePrefix = "[LifeCycle] ";
    public static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logVerbose(String msg) {
    }

    public static void logDebug(String msg) {
    }

    public static void logInfo(String msg) {
    }

    public static void logWarn(String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logFatal(String msg) {
    }

    public static void print(String tag, String msg) {
    }

    public static void printError(String tag, String msg) {
    }

    public static void printWarn(String tag, String msg) {
    }

    public static void printInfo(String tag, String msg) {
    }

    public static void printDebug(String tag, String msg) {
    }

    public static void printFatal(String tag, String msg) {
    }

    public static void logThrowableWithTag(String tag, Throwable t) {
    }

    public static void logThrowable(Throwable t) {
    }

    /**
     * Does nothing for a null context; Toast.makeText needs a thread with a Looper, normally the
     * main thread.
     */
    public static void showToast(Context context, String msg) {
        if (enabled && context != null && context.getApplicationContext() != null) {
            Toast.makeText(context.getApplicationContext(), tag + ": " + msg, Toast.LENGTH_LONG).show();
        }
    }
}
