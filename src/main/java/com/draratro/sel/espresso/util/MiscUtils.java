/*
 * Static helpers shared by the whole process: a cached EPG country code that loadEpgCountry reads
 * once and getSavedCountryCode returns later, a stopwatch built on one static start time, and a
 * lookup of an app id in the DIAL app database. Because the start time is a single static field,
 * starting the stopwatch from any caller resets it for every caller.
 */
package com.draratro.sel.espresso.util;

import app.epg.EpgPreferences;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.dial.AppDatabase;

public class MiscUtils {
    private static final boolean ENABLE_STOPWATCH_LOG = true;

    public static void loadEpgCountry()
    {
        // getSavedCountryCode returns null until this has run, and the cached value does not
        // follow later preference changes.
        mSavedCountryCode = EpgPreferences.getCountry();
    }

    public static long checkStopWatch() {
        // A zero start time means no stopwatch is running, so the first check starts it and
        // returns 0.
        if (mStopWatchStartTime == 0) {
            mStopWatchStartTime = System.currentTimeMillis();
        }

        long nowTime = System.currentTimeMillis();

        return nowTime - mStopWatchStartTime;
    }

    public static void startStopWatch(String message) {
        mStopWatchStartTime = System.currentTimeMillis();
    }

    public static void checkStopWatch(String message) {
        if (ENABLE_STOPWATCH_LOG) {
            if (mStopWatchStartTime == 0) {
                mStopWatchStartTime = System.currentTimeMillis();
            }

            long nowTime = System.currentTimeMillis();
        }
    }

    private static long mStopWatchStartTime = 0;
    private static String mSavedCountryCode;

    /**
     * True when the EPG country is Japan.
     */
    public static boolean isJPEpg() {
        return "jp".equalsIgnoreCase(EpgPreferences.getCountry());
    }

    public static String getSavedCountryCode() {
        return mSavedCountryCode;
    }

    public static boolean isDialApplicationSupported(Context context, String aid, boolean isPrefixSearch) {
        AppDatabase db = ((TvSideViewApplication) context.getApplicationContext()).getDialManager();
        // isPrefixSearch chooses searchByAppId, otherwise getByAppId, and a non-empty result means
        // supported; the application context must be a TvSideViewApplication or the cast throws
        // ClassCastException.
        return !(isPrefixSearch ? db.searchByAppId(aid) : db.getByAppId(aid)).isEmpty();
    }
}
