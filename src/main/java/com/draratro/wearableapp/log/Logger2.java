/*
 * Static logging helpers that add a fixed prefix to each message and pass it to Android's Log at
 * debug, warning or error level, but only while enabled is true.
 */
package com.draratro.wearableapp.log;

import android.util.Log;

public class Logger2 {
    private static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, "[DradaTecClient] " + msg);
    }

    public static void warning(String tag, String msg) {
        if (enabled)
            Log.w(tag, "[DradaTecClient] " + msg);
    }

    public static void error(String tag, String msg) {
        if (enabled)
            Log.e(tag, "[DradaTecClient] " + msg);
    }

}
