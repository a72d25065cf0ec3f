/*
 * Declares one Service call that passes TvContentVisibility entries as an array, not a single
 * struct, with a SetTvContentVisibilityCallback, and returns an int.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.TvContentVisibility;

/**
 * The setTvContentVisibility API of the avcontent service, version 1.0.
 */
public interface SetTvContentVisibility extends Service
{
  public abstract int setTvContentVisibility(TvContentVisibility[] paramArray, SetTvContentVisibilityCallback callback);
}
