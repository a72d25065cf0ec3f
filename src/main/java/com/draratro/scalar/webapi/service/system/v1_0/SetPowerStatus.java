package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.Power;

/**
 * The setPowerStatus API of the system service, version 1.0.
 */
public interface SetPowerStatus extends Service
{
  public abstract int setPowerStatus(Power status, SetPowerStatusCallback clientCb);
}
