package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentURI;

/**
 * The deleteContent API of the avcontent service, version 1.0.
 */
public interface DeleteContent extends Service
{
  public abstract int deleteContent(ContentURI param, DeleteContentCallback callback);
}
