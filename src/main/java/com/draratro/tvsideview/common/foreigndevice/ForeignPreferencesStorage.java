/*
 * Writes a list of foreign device records into SharedPreferences, numbering each record by its
 * position in the list and storing its UUID, device type value and detail JSON under keys suffixed
 * with that number, plus the total count. All values go through one editor and are written by a
 * single commit, whose success flag is returned.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.SharedPreferences;

import com.draratro.tvsideview.common.util.DevLog;

import java.util.List;

public class ForeignPreferencesStorage {
    public static final String TAG = ForeignPreferencesStorage.class.getSimpleName();
    private static final String DEVICE_RECORD_NUM = "deviceNameNum";
    private static final String UUID_KEY = "uuid";
    private static final String REMOTE_TYPE_KEY = "remoteType";
    private static final String DEVICE_DETAIL_JSON = "deviceDetailJson";

    private final SharedPreferences mPrefs;

    public ForeignPreferencesStorage(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    synchronized boolean saveDeviceRecords(List<ForeignDeviceRecord> devices) {
        SharedPreferences.Editor editor = mPrefs.edit();

        int counter = 0;
        for (ForeignDeviceRecord newDevice : devices) {
            // Renumbering from zero overwrites each record's earlier ID, so key suffixes run from
            // 0 up to the count minus one, e.g. three records use uuid0, uuid1, uuid2.
            newDevice.setRecordId(counter);

            saveDeviceRecord(editor, newDevice);
            counter++;
        }

        editor.putInt(DEVICE_RECORD_NUM, counter);

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    private boolean saveDeviceRecord(SharedPreferences.Editor editor, ForeignDeviceRecord newDevice) {
        boolean processSucceeded;

        int id = newDevice.getRecordId();

        if (id == -1) {
            DevLog.error(TAG, "saveDeviceRecord : Invalid ID");
            return false;
        }

        editor.putString(UUID_KEY + id, newDevice.getUuid());
        editor.putString(REMOTE_TYPE_KEY + id, newDevice.getDeviceType().getValue());
        // getDeviceDetailJson returns null for every device type.
        editor.putString(DEVICE_DETAIL_JSON + id, newDevice.getDeviceDetailJson());

        processSucceeded = true;

        return processSucceeded;
    }
}
