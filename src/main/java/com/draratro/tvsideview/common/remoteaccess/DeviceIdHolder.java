package com.draratro.tvsideview.common.remoteaccess;

/**
 * The GCM registration id a device reported ("" when it has none).
 */
public class DeviceIdHolder {
    public final String deviceId;

    public DeviceIdHolder(String deviceId) {
        this.deviceId = deviceId;
    }
}
