package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getWolMode API of the system service, version 1.0.
 */
public interface GetWolMode extends Service
{
  public abstract int getWolMode(GetWolModeCallback clientCb);
}
