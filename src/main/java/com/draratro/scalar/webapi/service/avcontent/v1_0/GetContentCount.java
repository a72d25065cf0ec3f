package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentCountSource;

/**
 * The getContentCount API of the avcontent service, version 1.0.
 */
public interface GetContentCount extends Service
{
  public abstract int getContentCount(ContentCountSource param, GetContentCountCallback callback);
}
