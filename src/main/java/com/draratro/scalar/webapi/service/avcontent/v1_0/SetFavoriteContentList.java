/*
 * Declares one Service call that passes a FavoriteContentList, whose favSource and contents are
 * both required by its converter, with a callback.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.FavoriteContentList;

/**
 * The setFavoriteContentList API of the avcontent service, version 1.0.
 */
public interface SetFavoriteContentList extends Service
{
  public abstract int setFavoriteContentList(FavoriteContentList param, SetFavoriteContentListCallback callback);
}
