package com.draratro.scalar.webapi.service.avcontent.v1_2;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentListSource;

/**
 * The getContentList API of the avcontent service, version 1.2.
 */
public interface GetContentList extends Service
{
  public abstract int getContentList(ContentListSource source, GetContentListCallback callback);
}
