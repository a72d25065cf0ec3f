package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getSchemeList API of the avcontent service, version 1.0.
 */
public interface GetSchemeList extends Service
{
  public abstract int getSchemeList(GetSchemeListCallback callback);
}
