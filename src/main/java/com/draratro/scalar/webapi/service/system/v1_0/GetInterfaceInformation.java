/*
 * Declares a service whose one method takes only a callback and returns an int.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.Service;

public abstract interface GetInterfaceInformation
  extends Service
{
  public abstract int getInterfaceInformation(GetInterfaceInformationCallback paramGetInterfaceInformationCallback);
}
