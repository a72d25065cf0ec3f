/*
 * Callback that receives the DeviceStatusInfo that DeviceStatusInfo.createDeviceStatusInfo builds
 * from a successful getDeviceStatus reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.DeviceStatusInfo;

public abstract interface GetDeviceStatus$GetDeviceStatusListener
  extends BaseListener
{
  public abstract void onCompleted(DeviceStatusInfo paramDeviceStatusInfo);
}
