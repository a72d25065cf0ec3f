/*
 * Decides from a DeviceRecord's channel visibility flags and its DTV remote type string which kind
 * of channel visibility editing a device supports. Every check throws IllegalArgumentException on
 * a null record and only reads the record. getVisibleDevices ties the checks together by filtering
 * the application's scalar-protocol records through isVisibilityEnabled. getVisibilityType,
 * isShowHideRegion and isLegacyJapanDevice each classify a single record.
 */
package com.draratro.tvsideview.common.channelvisibilitysettings;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegionCode;

import java.util.ArrayList;
import java.util.List;

public class ChannelsVisibilitySettingsUtils {

    public static String TAG = ChannelsVisibilitySettingsUtils.class.getSimpleName();

    /**
     * Kinds of channel visibility a device supports, as chosen by getVisibilityType; allValues
     * builds a new array in declaration order on each call.
     */
    public static enum ChannelsVisibilityType {
        NoVisibility, Favorites, ShowHideAuto, ShowHide;

        public static ChannelsVisibilityType[] allValues() {
            return new ChannelsVisibilityType[]{NoVisibility, Favorites, ShowHideAuto, ShowHide};
        }
    }

    /**
     * Returns a new list of the scalar-protocol records that pass isVisibilityEnabled, minus demo
     * devices, in the order the remote client manager returns them. A null context throws
     * IllegalArgumentException.
     */
    public static List<DeviceRecord> getVisibleDevices(Context context) {
        List<DeviceRecord> ret = new ArrayList<DeviceRecord>();
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        ArrayList<DeviceRecord> devices = ((TvSideViewApplication) context.getApplicationContext()).
                getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR);
        devices.size();
        for (DeviceRecord device : devices) {
            if (isVisibilityEnabled(device) && !device.isDemoDevice()) {
                ret.add(device);
            }
        }
        ret.size();
        return ret;
    }

    /**
     * Checks run in order and the first match wins, so a device with neither the set nor the sync
     * flag, or with an empty remote type, gets NoVisibility before any string is compared. For
     * example, a sync-only record with remote type DTV_JP matches none of the listed types and
     * falls through to ShowHideAuto.
     */
    public static ChannelsVisibilityType getVisibilityType(DeviceRecord device) throws IllegalArgumentException {
        if (device == null) {
            throw new IllegalArgumentException("Null DeviceRecord is not allowed");
        }
        if ((!device.isSetChannelVisibilitySettingsAvailable() && !device.isSyncChannelVisibilitySettingsAvailable())
                || TextUtils.isEmpty(device.getDtvRemoteType())) {
            return ChannelsVisibilityType.NoVisibility;
        } else if ("DTV_AEP".equals(device.getDtvRemoteType()) || "DTV_GAHK".equals(device.getDtvRemoteType())
                || "DTV_CH".equals(device.getDtvRemoteType())) {
            return ChannelsVisibilityType.Favorites;
        } else if ("DTV_BAARCo".equals(device.getDtvRemoteType()) || "DTV_TW".equals(device.getDtvRemoteType())
                || "DTV_KR".equals(device.getDtvRemoteType())|| "DTV_LA".equals(device.getDtvRemoteType())|| "DTV_UCM".equals(device.getDtvRemoteType())) {
            return ChannelsVisibilityType.ShowHide;
        } else {
            return ChannelsVisibilityType.ShowHideAuto;
        }
    }

    /**
     * Stricter than getVisibilityType, because the sync flag alone is not enough and a Bravia
     * 2015-or-later set in the JPN region is turned away. A record passes only with the set flag
     * and a non-empty remote type.
     */
    public static boolean isVisibilityEnabled(DeviceRecord device) throws IllegalArgumentException {
        if (device == null) {
            throw new IllegalArgumentException("Null DeviceRecord is not allowed");
        }
        // If the CVS is not available, then device should be banned
        if (!device.isSetChannelVisibilitySettingsAvailable()) {
            return false;
        } else {
            if (DeviceType.isBravia2015orLater(device.getDeviceType()) &&
                    device.getRegion() == RegionCode.JPN) {
                return false;
            }
        }
        return !TextUtils.isEmpty(device.getDtvRemoteType());
    }

    /**
     * True for the same five remote types that getVisibilityType maps to ShowHide, and also for
     * DTV_JP on a 2015-or-later set, which getVisibilityType reports as ShowHideAuto. A null
     * remote type matches nothing here and gives false.
     */
    public static boolean isShowHideRegion(DeviceRecord device) throws IllegalArgumentException {
        if (device == null) {
            throw new IllegalArgumentException("Null DeviceRecord is not allowed");
        }
        if (!device.isSetChannelVisibilitySettingsAvailable() && !device.isSyncChannelVisibilitySettingsAvailable()) {
            return false;
        } else if ("DTV_BAARCo".equals(device.getDtvRemoteType()) || "DTV_TW".equals(device.getDtvRemoteType())
                || "DTV_KR".equals(device.getDtvRemoteType())|| "DTV_LA".equals(device.getDtvRemoteType())|| "DTV_UCM".equals(device.getDtvRemoteType())) {
            return true;
        } else if ("DTV_JP".equals(device.getDtvRemoteType())&&
                DeviceType.isBravia2015orLater(device.getDeviceType())) {
            return true;
        }
        return false;
    }

    /**
     * Counterpart of the DTV_JP branch in isShowHideRegion: a DTV_JP record is true here only when
     * it is not 2015 or later, so no record is true in both.
     */
    public static boolean isLegacyJapanDevice(DeviceRecord device) throws IllegalArgumentException {
        if (device == null) {
            throw new IllegalArgumentException("Null DeviceRecord is not allowed");
        }
        if (!device.isSetChannelVisibilitySettingsAvailable() && !device.isSyncChannelVisibilitySettingsAvailable()) {
            return false;
        } else if ("DTV_JP".equals(device.getDtvRemoteType()) &&
                !DeviceType.isBravia2015orLater(device.getDeviceType())) {
            return true;
        }
        return false;
    }
}
