/*
 * Thin static wrappers that write debug and error lines to the Android log under the given tag.
 */
package app.shared.core.common.log;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
