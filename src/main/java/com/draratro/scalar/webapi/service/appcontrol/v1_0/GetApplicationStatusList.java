package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getApplicationStatusList API of the appcontrol service, version 1.0.
 */
public interface GetApplicationStatusList extends Service
{
  public abstract int getApplicationStatusList(GetApplicationStatusListCallback callback);
}
