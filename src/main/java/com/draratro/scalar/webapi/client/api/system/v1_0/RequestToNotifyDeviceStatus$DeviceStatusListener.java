/*
 * Callback for notifications from requestToNotifyDeviceStatus, delivering the status parsed into a
 * DeviceStatusInfo.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.DeviceStatusInfo;

public interface RequestToNotifyDeviceStatus$DeviceStatusListener extends BaseListener{
    void onNotified(DeviceStatusInfo device_status);
}
