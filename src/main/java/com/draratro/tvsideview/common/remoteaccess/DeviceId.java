/*
 * Wraps one device ID string, handing it to checkNotNullArgs before it is stored in an immutable
 * field.
 */
package com.draratro.tvsideview.common.remoteaccess;

import static com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtils.checkNotNullArgs;

/**
 * Represents a device ID.
 */
public class DeviceId {

    public final String deviceId;

    public DeviceId(String deviceId) {
        checkNotNullArgs(deviceId);
        this.deviceId = deviceId;
    }

}
