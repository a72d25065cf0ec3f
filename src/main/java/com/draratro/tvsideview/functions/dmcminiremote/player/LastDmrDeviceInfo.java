/*
 * Stores, in a private SharedPreferences file, the UUID and name of the last renderer picked for
 * each of two uses, REC and LIVE, and reads them back. saveLastDevice writes a type's pair, the
 * getters return one stored value or build a SelectDeviceItem from both, and clear removes every
 * entry in the file. Keys that were never saved read as null.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;

public class LastDmrDeviceInfo {

    public static final String PREFS_NAME = "LastDmrDevice";
    public static final String REC_UUID_KEY = "rec_dmr_uuid";
    public static final String REC_NAME_KEY = "rec_dmr_name";
    public static final String LIVE_UUID_KEY = "live_dmr_uuid";
    public static final String LIVE_NAME_KEY = "live_dmr_name";
    public final Context context;

    // DMR機器別
    public static enum DmrDeviceInfoType {
        REC,
        LIVE;

        /**
         * Returns a new array on each call, in declaration order, so callers may change it freely.
         */
        public static DmrDeviceInfoType[] getAllTypes() {
            return new DmrDeviceInfoType[] {
                    REC,
                    LIVE,
            };
        }
    }

    public LastDmrDeviceInfo(Context context) {
        this.context = context;
    }

    public void clear() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes to storage before returning, so a read right after sees the cleared file.
        editor.commit();
    }

    public final String getStoredValue(String key) {
        if (key == null) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * A null type makes the switch throw NullPointerException; the same holds for the other switch
     * methods here.
     */
    public SelectDeviceItem getLastDevice(DmrDeviceInfoType type) {
        SelectDeviceItem lastDevice = null;

        switch (type) {
        case REC:
            lastDevice = buildLastDevice(REC_UUID_KEY, REC_NAME_KEY);
            break;
        case LIVE:
            lastDevice = buildLastDevice(LIVE_UUID_KEY, LIVE_NAME_KEY);
            break;
        default:
            break;
        }
        return lastDevice;
    }

    public final SelectDeviceItem buildLastDevice(String uuidKey, String nameKey) {
        SelectDeviceItem lastDevice = null;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String name = prefs.getString(nameKey, null);
        String uuid = prefs.getString(uuidKey, null);
        // The item is built even when nothing was saved, then with null name and uuid.
        lastDevice = SelectDeviceItem.createRenderer(name, uuid, null);

        return lastDevice;
    }

    public String getLastDeviceName(DmrDeviceInfoType type) {
        String lastDeviceName = null;

        switch (type) {
        case REC:
            lastDeviceName = getStoredValue(REC_NAME_KEY);
            break;
        case LIVE:
            lastDeviceName = getStoredValue(LIVE_NAME_KEY);
            break;
        default:
            break;
        }

        return lastDeviceName;
    }

    public String getLastDeviceUuid(DmrDeviceInfoType type) {
        String lastDeviceUuid = null;

        switch (type) {
        case REC:
            lastDeviceUuid = getStoredValue(REC_UUID_KEY);
            break;
        case LIVE:
            lastDeviceUuid = getStoredValue(LIVE_UUID_KEY);
            break;
        default:
            break;
        }

        return lastDeviceUuid;
    }

    public void saveLastDevice(DmrDeviceInfoType type, String uuid, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

        switch (type) {
        case REC:
            editor.putString(REC_UUID_KEY, uuid);
            editor.putString(REC_NAME_KEY, name);
            break;
        case LIVE:
            editor.putString(LIVE_UUID_KEY, uuid);
            editor.putString(LIVE_NAME_KEY, name);
            break;
        default:
            break;
        }

        // A null type throws before this line, so nothing is written; otherwise both values for
        // the type are written together in one commit.
        editor.commit();
    }
}
