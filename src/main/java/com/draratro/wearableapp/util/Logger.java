package com.draratro.wearableapp.util;

import android.util.Log;

/** The watch app's log, in the form of log.Logger2, with the info level its callers use. */
public class Logger {
    private static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, "[DradaTecClient] " + msg);
    }

    public static void info(String tag, String msg) {
        if (enabled)
            Log.i(tag, "[DradaTecClient] " + msg);
    }

    public static void error(String tag, String msg) {
        if (enabled)
            Log.e(tag, "[DradaTecClient] " + msg);
    }
}
