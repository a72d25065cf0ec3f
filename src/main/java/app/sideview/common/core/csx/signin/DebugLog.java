package app.sideview.common.core.csx.signin;

import android.util.Log;

/**
 * Debug log of the sign-in gateway.
 */
public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
