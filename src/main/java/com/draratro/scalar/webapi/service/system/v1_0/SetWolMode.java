package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.WolMode;

/**
 * The setWolMode API of the system service, version 1.0.
 */
public interface SetWolMode extends Service
{
  public abstract int setWolMode(WolMode enabled, SetWolModeCallback clientCb);
}
