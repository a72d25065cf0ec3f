/*
 * A static logging front that tags messages with a fixed tag and can be switched off for the whole
 * process through one flag. The message methods check the flag first and then forward to the
 * matching log* method.
 */
package app.recording.core;

public class RecordingLog {

    /**
     * Static and shared by every caller; setEnabled changes it for the whole process.
     */
    public static boolean enabled = true;

    public static final String PREFIX = "[Recording] ";
    public static final String TAG    = "Recording";

    public static void debug(String msg) {
        if (!enabled) return;
        logDebug(TAG, msg);
    }

    public static void logDebug(String tag, String message) {}

    public static void info(String msg) {
        if (!enabled) return;
        logInfo(TAG, msg);
    }

    public static void logInfo(String tag, String message) {}

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void warn(String msg) {
        if (!enabled) return;
        logWarn(TAG, msg);
    }

    public static void logWarn(String tag, String message) {}

    /**
     * Unlike the message methods, error takes a Throwable and does not check the enabled flag.
     */
    public static void error(Throwable t) {}

    public static void logError(String tag, Throwable t) {}

    public static void verbose(String msg) {
        if (!enabled) return;
        logVerbose(TAG, msg);
    }

    public static void logVerbose(String tag, String message) {}

    public static void trace(String msg) {
        if (!enabled) return;
        logTrace(TAG, msg);
    }

    public static void logTrace(String tag, String message) {}
}
