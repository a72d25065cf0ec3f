package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.DeleteProtection;

/**
 * The setDeleteProtection API of the avcontent service, version 1.0.
 */
public interface SetDeleteProtection extends Service
{
  public abstract int setDeleteProtection(DeleteProtection param, SetDeleteProtectionCallback callback);
}
