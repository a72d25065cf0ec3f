/*
 * Decides whether recording-title features apply to one device record or to any registered device,
 * and sorts a device by its major type and the country check.
 */
package com.draratro.sel.espresso.util;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.util.CountryChecks;

import java.util.ArrayList;

public class CommonRecordingUtil {
    /**
     * True as soon as one record registered under the UNR, SCALAR or XSRS protocols passes the
     * per-device check; a null list or no match gives false.
     */
    public static boolean isRecTitleAvailable(Context context) {
        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        ArrayList<DeviceRecord> list = application.getRemoteClientManager().getRecordsByProtocol(
                ClientType.ClientProtocol.UNR,
                ClientType.ClientProtocol.SCALAR,
                ClientType.ClientProtocol.XSRS);

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (isRecTitleAvailable(context, device)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRecTitleAvailable(Context context, DeviceRecord deviceRecord) {
        if (deviceRecord == null) {
            return false;
        }

        // A device qualifies if it supports recording or has the DEDICATED_XSRS client type;
        // otherwise the demo flag decides.
        if (deviceRecord.isRecordingSupported() ||
                (deviceRecord.getClientType() == ClientType.DEDICATED_XSRS)) {
            return true;
        }

        return deviceRecord.isDemoDevice();
    }

    /**
     * Devices that are not CORETV always give true; CORETV devices give true only when
     * CountryChecks.isJapan holds. The record and its device type must not be null.
     */
    public static boolean isJapanOrNonBraviaDevice(DeviceRecord tv) {
        if (tv.getDeviceType().getMajorType().equals(MajorDeviceType.CORETV)) {
            if (CountryChecks.isJapan()) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }
}
