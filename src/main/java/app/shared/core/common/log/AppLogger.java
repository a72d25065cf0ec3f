package app.shared.core.common.log;

import com.draratro.tvsideview.common.util.Logger;

/**
 * The app's {@link Logger} under the names the nearby notification services call.
 */
public class AppLogger extends Logger {

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void debugException(String tag, Throwable t) {
        exception(tag, t);
    }
}
