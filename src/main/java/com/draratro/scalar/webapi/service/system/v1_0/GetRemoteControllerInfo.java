package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getRemoteControllerInfo API of the system service, version 1.0.
 */
public interface GetRemoteControllerInfo extends Service
{
  public abstract int getRemoteControllerInfo(GetRemoteControllerInfoCallback clientCb);
}
