/*
 * Listener of the system service's interface-information call: success delivers an InterfaceInfo,
 * failure an error code through BaseListener.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.InterfaceInfo;

public abstract interface GetInterfaceInformation$GetInterfaceInfoListener
  extends BaseListener
{
  /**
   * Receives the InterfaceInfo parsed from the response.
   */
  public abstract void onCompleted(InterfaceInfo paramInterfaceInfo);
}
