package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getPowerStatus API of the system service, version 1.0.
 */
public interface GetPowerStatus extends Service
{
  public abstract int getPowerStatus(GetPowerStatusCallback clientCb);
}
