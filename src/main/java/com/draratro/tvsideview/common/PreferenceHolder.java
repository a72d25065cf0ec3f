package com.draratro.tvsideview.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's default shared preferences for the code that has no Context at hand. The
 * Application sets it first thing in onCreate; until then getDefaultPreferences returns null.
 */
public final class PreferenceHolder {

    private static SharedPreferences sDefaultPreferences;

    private PreferenceHolder() {
    }

    public static void init(Context context) {
        sDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences getDefaultPreferences() {
        return sDefaultPreferences;
    }
}
