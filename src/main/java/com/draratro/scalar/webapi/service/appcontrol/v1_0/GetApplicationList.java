package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getApplicationList API of the appcontrol service, version 1.0.
 */
public interface GetApplicationList extends Service
{
  public abstract int getApplicationList(GetApplicationListCallback callback);
}
