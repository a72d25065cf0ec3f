package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentScheme;

/**
 * The getSourceList API of the avcontent service, version 1.0.
 */
public interface GetSourceList extends Service
{
  public abstract int getSourceList(ContentScheme param, GetSourceListCallback callback);
}
