package com.draratro.tvsideview.common.player;

import android.content.Context;

/**
 * Player settings kept in the "PlayerSettings" preferences file: the uuid of the TV the watch
 * remote last addressed.
 */
public class PlayerSettings {
    public static final String PREF_NAME = "PlayerSettings";
    public static final String KEY_WEAR_UUID = "wear_uuid";

    public final Context context;

    public PlayerSettings(Context context) {
        this.context = context;
    }

    /**
     * Null until a watch command has named a TV.
     */
    public String getWearUuid() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_WEAR_UUID, null);
    }

    public void setWearUuid(String uuid) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_WEAR_UUID, uuid).apply();
    }
}
