/*
 * Decides whether a device may be offered as a recording target. XSRS-reservation device types are
 * always supported. Any other device qualifies only if DeviceType.isBravia2015orLater holds, it
 * supports telepathy and recording, and ChannelsUtils can sync its channels.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;

public class RecordingPermissionUtil {
    /**
     * Excludes XSRS-reservation types, which isRecordingSupported accepts unconditionally, so only
     * the devices that pass the full recording test stay selectable.
     */
    public static boolean isSelectableForRecording(final Context context, DeviceRecord device) {

        return isRecordingSupported(context, device)
                && !device.getDeviceType().isXsrsReservation();
    }

    public static boolean isRecordingSupported(final Context context, final DeviceRecord device) {

        if (device == null) {
            return false;
        }

        if ((DeviceType.isBravia2015orLater(device.getDeviceType()) && device.isTelepathySupported() && device.isRecordingSupported() && ChannelsUtils.canSyncChannels(context, device))
                || device.getDeviceType().isXsrsReservation()) {
            return true;
        } else {
            return false;
        }
    }
}
