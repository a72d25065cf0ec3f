package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getSystemSupportedFunction API of the system service, version 1.0.
 */
public interface GetSystemSupportedFunction extends Service
{
  public abstract int getSystemSupportedFunction(GetSystemSupportedFunctionCallback clientCb);
}
