/*
 * Remembers which device was last used for each kind of task, one string per type key in a private
 * SharedPreferences file. saveDeviceForType writes the slot for the type and also writes the
 * general slot when the device is registered and in the remote-control category. Readers map a
 * type constant to its key through getTypeKey, which rejects unknown types. removeDevice and
 * clearLastControlDevices drop stored ids when devices go away.
 */
package com.draratro.tvsideview.functions;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.util.DeviceRecordUtil;

public class LastControlDeviceStore {
    /**
     * TYPE_UNKNOWN has no key, so passing it to getTypeKey throws.
     */
    static public final int TYPE_UNKNOWN = -1;
    static public final int TYPE_ALL = 0;
    static public final int TYPE_EPG = 1;
    static public final int TYPE_VOD = 2;
    static public final int TYPE_DLNA = 3;
    static public final int TYPE_REC_DETAIL = 4;

    public static final String PREF_NAME = "LastControlDevice";
    public static final String KEY_ALL = "all";
    public static final String KEY_EPG = "epg";
    public static final String KEY_VOD = "vod";
    public static final String KEY_DLNA = "dlna";
    public static final String KEY_REC_DETAIL = "rec_detail";

    /**
     * Must hold every key so that removeDevice and readAllTypes reach all slots.
     */
    public static final String[] ALL_KEYS = {
            KEY_ALL,
            KEY_EPG,
            KEY_VOD,
            KEY_DLNA,
            KEY_REC_DETAIL
    };

    public final Context context;

    public LastControlDeviceStore(Context context) {
        this.context = context;
    }

    public String getLastControlDevice() {
        return getLastControlDeviceForType(TYPE_ALL);
    }

    /**
     * Writes nothing for a device that is not remote-controllable, since TYPE_ALL skips the type
     * slot and relies only on the general-slot check.
     */
    public void setLastControlDevice(String deviceId) {
        saveDeviceForType(deviceId, TYPE_ALL);
    }

    public void saveDeviceForType(String deviceId, int type) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // TYPE_ALL is skipped so that the general slot is written only through the remote-control
        // check below; a registered non-remote device saved for TYPE_EPG updates epg and leaves
        // all unchanged.
        if (type != TYPE_ALL) {
            String key = getTypeKey(type);
            editor.putString(key, deviceId);
        }

        if (isRemoteControllable(deviceId)) {
            editor.putString(KEY_ALL, deviceId);
        }

        // commit writes synchronously, so a read right after it sees the new value.
        editor.commit();
    }

    /**
     * Returns null when nothing was saved for the type, and throws for an unknown type.
     */
    public String getLastControlDeviceForType(int type) {
        final String key = getTypeKey(type);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public void removeDevice(String uuid) {
        if (uuid == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        for (String key : ALL_KEYS) {
            String value = sp.getString(key, null);
            // Each slot holding this uuid is removed; slots holding other devices stay.
            if (value != null && uuid.equals(value)) {
                editor.remove(key);
            }
        }

        editor.commit();
    }

    public void clearLastControlDevices() {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * False for a null id, an id that is not registered, or a registered device outside the
     * remote-control category list.
     */
    public final boolean isRemoteControllable(String uuid) {
        if (uuid == null) {
            return false;
        }

        RemoteClientManager cm = ((TvSideView)context.getApplicationContext()).getRemoteClientManager();
        if (!cm.isRegistered(uuid)) {
            return false;
        }

        return DeviceRecordUtil.getRecordsForCategory(context, DeviceRecordUtil.FuntionCategory.REMOTE)
                .contains(cm.getRecord(uuid));
    }

    public final String getTypeKey(int type) {
        String key;
        switch (type) {
            case TYPE_ALL:
                key = KEY_ALL;
                break;
            case TYPE_EPG:
                key = KEY_EPG;
                break;
            case TYPE_VOD:
                key = KEY_VOD;
                break;
            case TYPE_DLNA:
                key = KEY_DLNA;
                break;
            case TYPE_REC_DETAIL:
                key = KEY_REC_DETAIL;
                break;
            default:
                throw new IllegalArgumentException("This type is not support: (type)" + type);
        }

        return key;
    }

    /**
     * Reads each slot with a default value and discards the results.
     */
    public final void readAllTypes() {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            for (String key : ALL_KEYS) {
                sp.getString(key, "---");
            }
        }
    }
}
