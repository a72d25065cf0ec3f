/*
 * Decides whether the app knows any recording-related device other than a DeviceType.NASNE unit.
 * Records for the UNR, SCALAR and XSRS protocols come from the application's remote client
 * manager, and removeNasneDevices strips the NASNE entries in place before the size check.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class DeviceListUtil {

    public static boolean hasRecordingDevicesExcludingNasne(Context context) {
        if (context == null) {
            return false;
        }
        List<DeviceRecord> deviceList = ((TvSideView)context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);
        DeviceListUtil.removeNasneDevices(deviceList);
        return deviceList != null && deviceList.size() > 0;
    }

    /**
     * Mutates the given list in place. Matches are gathered into a separate list and removed
     * afterwards with removeAll, because removing inside the for-each loop would throw
     * ConcurrentModificationException. A device is removed only if its client type supports XSRS
     * and its device type equals DeviceType.NASNE.
     */
    public static void removeNasneDevices(List<DeviceRecord> deviceList) {
        ArrayList<DeviceRecord> nasneArrayList = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : deviceList) {
            if (device.getClientType().isSupportedProtocol(ClientType.ClientProtocol.XSRS)) {
                DeviceType deviceType = device.getDeviceType();
                if (DeviceType.NASNE.equals(deviceType)) {
                    nasneArrayList.add(device);
                }
            }
        }
        deviceList.removeAll(nasneArrayList);
    }
}
