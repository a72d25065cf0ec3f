package com.draratro.scalar.webapi.service.system.v1_1;

import com.draratro.mexi.webapi.Service;

/**
 * The getSystemInformation API of the system service, version 1.1.
 */
public interface GetSystemInformation extends Service
{
  public abstract int getSystemInformation(GetSystemInformationCallback callback);
}
