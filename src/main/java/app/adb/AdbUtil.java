/*
 * Reports ADB as on only when DebugBuildChecker.isDebuggable is false and the secure adb_enabled
 * setting is nonzero.
 */
package app.adb;

import android.content.Context;
import android.provider.Settings;

import debugcheck.DebugBuildChecker;

public class AdbUtil {



    public static boolean isAdbEnabled(Context context) {
        return !DebugBuildChecker.isDebuggable(context) && Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0) != 0;
    }
}
