/*
 * Writes a debug-level entry to the Android log under the caller's tag.
 */
package lib.shared.core.common.util;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
