package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getCurrentExternalInputsStatus API of the avcontent service, version 1.0.
 */
public interface GetCurrentExternalInputsStatus extends Service
{
  public abstract int getCurrentExternalInputsStatus(GetCurrentExternalInputsStatusCallback callback);
}
