package com.draratro.tvsideview.common.util.adid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the advertising ID the app last reported with its action logs, so that a push message
 * addressed by advertising ID is shown only while the device still has that ID.
 */
public class AdIdStore {

    private static final String PREFS_NAME = "ad_id_store";

    private static final String KEY_SAVED_AD_ID = "saved_ad_id";

    private final SharedPreferences preferences;

    public AdIdStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when no ID was saved yet.
     */
    public String getSavedAdId() {
        return preferences.getString(KEY_SAVED_AD_ID, null);
    }

    public void saveAdId(String adId) {
        preferences.edit().putString(KEY_SAVED_AD_ID, adId).apply();
    }
}
