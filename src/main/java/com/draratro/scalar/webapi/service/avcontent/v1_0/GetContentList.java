package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentListSource;

/**
 * The getContentList API of the avcontent service, version 1.0.
 */
public interface GetContentList extends Service
{
  public abstract int getContentList(ContentListSource param, GetContentListCallback callback);
}
