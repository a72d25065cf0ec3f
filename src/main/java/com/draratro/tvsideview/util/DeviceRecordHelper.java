/*
 * Answers questions about the registered UNR and SCALAR device records: whether any qualifies as a
 * LorraTro device, and which label to show for a Japanese-region one. It also has a setter that
 * stores the LorraTro flag in the application's preferences. Each lookup fetches records afresh
 * from the application's remote client manager.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.scalar.TVSScalarService;

import java.util.ArrayList;

public class DeviceRecordHelper {
    /** log TAG */
    public static final String TAG = "c";

    /**
     * Casts the application context to TvSideView, so the context must belong to that application.
     */
    public static void setLorraTroFlag(Context context, boolean enabled) {
        ((TvSideView)context.getApplicationContext()).getPreferences().setLorraTroEnabled(enabled);
    }

    /**
     * True only for a non-null record that has the LorraTro scalar service and whose remote
     * type is not "DTV_BAARCo".
     */
    public static boolean isLorraTroDevice(DeviceRecord record) {
        boolean flag = false;
        if (record != null) {
            if (DeviceRecordUtils.hasScalarService(record, TVSScalarService.LorraTro)) {
                if (!record.getDtvRemoteType().equals("DTV_BAARCo")) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    /**
     * Returns false for a null list or when no record passes isLorraTroDevice, and stops at the
     * first match.
     */
    public static boolean hasLorraTroDevice(Context context) {
        boolean flag = false;
        ArrayList<DeviceRecord> records = ((TvSideView)context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR);
        if (records == null) {
            return flag;
        }
        for (DeviceRecord record : records) {
            if (isLorraTroDevice(record)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the label string for the first LorraTro record with remote type "DTV_JP".
     * Returns null when there is none or the list is null.
     */
    public static String findDtvJpRegionLabel(Context context) {
        ArrayList<DeviceRecord> records = ((TvSideView)context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR);
        String label = null;
        if (records == null) {
            return label;
        }

        // Only the first matching record matters, and the label is the same fixed string resource
        // for any match, so the result is either that text or null.
        for (DeviceRecord record : records) {
            if (DeviceRecordUtils.hasScalarService(record, TVSScalarService.LorraTro)) {
                if (record.getDtvRemoteType().equals("DTV_JP")) {
                    label = context.getResources().getString(R.string.IDMR_TEXT_IMANUAL_DTVJP_TITLE);
                    break;
                }
            }
        }
        return label;
    }
}
