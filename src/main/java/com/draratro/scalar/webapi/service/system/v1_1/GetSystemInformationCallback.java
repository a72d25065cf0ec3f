/*
 * Declares a callback whose returnCb receives one SystemInformation result, on top of the
 * CallbackHandler contract it extends.
 */
package com.draratro.scalar.webapi.service.system.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SystemInformation;

public abstract interface GetSystemInformationCallback
  extends CallbackHandler
{
  public abstract void returnCb(SystemInformation paramSystemInformation);
}
