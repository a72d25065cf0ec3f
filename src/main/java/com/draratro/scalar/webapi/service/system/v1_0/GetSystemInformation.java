package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getSystemInformation API of the system service, version 1.0.
 */
public interface GetSystemInformation extends Service
{
  public abstract int getSystemInformation(GetSystemInformationCallback clientCb);
}
