package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getPlayingContentInfo API of the avcontent service, version 1.0.
 */
public interface GetPlayingContentInfo extends Service
{
  public abstract int getPlayingContentInfo(GetPlayingContentInfoCallback callback);
}
