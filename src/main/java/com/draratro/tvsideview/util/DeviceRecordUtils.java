/*
 * Returns true when the device record has a non-empty web service help URL or when the shared
 * device-record utilities report it as core-TV compatible.
 */
package com.draratro.tvsideview.util;

import android.text.TextUtils;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class DeviceRecordUtils {

    public static boolean hasDisplayName(DeviceRecord deviceRecord) {
        if (!TextUtils.isEmpty(deviceRecord.getWebServiceHelpUrl())) {
            return true;
        }
        if (com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.isCoreTvCompatible(deviceRecord)) {
            return true;
        }
        return false;
    }

}
