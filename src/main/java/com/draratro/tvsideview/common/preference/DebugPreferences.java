/*
 * Exposes debug toggles stored under three keys: an is_new_xperia value that can be true, false or
 * unset, an ad-log flag mirrored in an in-memory cache, and a flag for ignoring recording reminder
 * criteria. Each setter and reader checks the preferences handle first and, when it is null, skips
 * the write or returns the default.
 */
package com.draratro.tvsideview.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugPreferences {
    public static final boolean DEFAULT_DISABLED = false;
    public static final String PREFS_NAME = "debug_preferences";
    public static final String IS_NEW_XPERIA_KEY = "is_new_xperia";
    public static final String SHOW_AD_LOG_KEY = "show_ad_log";
    public static final String IGNORE_RECORDING_REMINDER_CRITERIA_KEY = "ignore_recording_reminder_criteria";
    /**
     * getInstance returns this field as it stands and does not use its context argument.
     */
    public static DebugPreferences instance;
    // Never backed by storage in this build, so every accessor falls back to its default.
    public final SharedPreferences preferences = null;

    /**
     * Null means not yet known; setShowAdLog and a successful read in isShowAdLog fill it, after
     * which isShowAdLog returns it without touching storage.
     */
    public Boolean showAdLogCache;

    public DebugPreferences(final Context context) {
    }

    public static DebugPreferences getInstance(final Context context) {
        return instance;
    }

    public void setIsNewXperia(boolean enable) {
        if (preferences == null) return;

        preferences.edit().putBoolean(IS_NEW_XPERIA_KEY, enable).apply();
    }

    public Boolean getIsNewXperia() {
        // Returns null, not false, both here and when the key is absent, so callers can tell unset
        // from an explicit false.
        if (preferences == null) return null;

        if (preferences.contains(IS_NEW_XPERIA_KEY)) {
            return preferences.getBoolean(IS_NEW_XPERIA_KEY, DEFAULT_DISABLED);
        }

        return null;
    }

    public void clearIsNewXperia() {
        if (preferences == null) return;

        preferences.edit().remove(IS_NEW_XPERIA_KEY).apply();
    }

    public void setShowAdLog(boolean enable) {
        if (preferences == null) return;

        preferences.edit().putBoolean(SHOW_AD_LOG_KEY, enable).apply();
        showAdLogCache = enable;
    }

    public boolean isShowAdLog() {
        if (showAdLogCache != null) {
            return showAdLogCache;
        }
        // A missing key yields false without filling the cache, so a later write is still seen.
        if (preferences == null || !preferences.contains(SHOW_AD_LOG_KEY)) {
            return false;
        }
        return (showAdLogCache = preferences.getBoolean(SHOW_AD_LOG_KEY, DEFAULT_DISABLED));
    }

    public void setIgnoreRecordingReminderCriteria(boolean enable) {
        if (preferences == null) return;

        preferences.edit().putBoolean(IGNORE_RECORDING_REMINDER_CRITERIA_KEY, enable).apply();
    }

    public boolean isIgnoreRecordingReminderCriteria() {
        if (preferences == null || !preferences.contains(IGNORE_RECORDING_REMINDER_CRITERIA_KEY)) {
            return false;
        }

        return preferences.getBoolean(IGNORE_RECORDING_REMINDER_CRITERIA_KEY, DEFAULT_DISABLED);
    }

}
