/*
 * Tells whether a device type is exactly the BDR10G model, rejecting null with
 * IllegalArgumentException.
 */
package com.draratro.tvsideview.common.util.recording;

import com.draratro.tvsideview.common.devicerecord.DeviceType;

public class RecordingDeviceUtil {

    public static boolean isBdr10gDevice(DeviceType deviceType) {
        if (deviceType == null) {
            throw new IllegalArgumentException("Null DeviceType is not allowed");
        }
        // Only BDR10G yields true; other BDR models return false.
        switch (deviceType) {
            case BDR10G:
                return true;
            default:
                return false;
        }
    }
}
