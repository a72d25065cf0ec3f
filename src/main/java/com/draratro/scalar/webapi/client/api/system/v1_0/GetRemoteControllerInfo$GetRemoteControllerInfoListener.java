/*
 * Callback that receives one RemoteControllerInfo holding the bundled flag, the type and the full
 * list of IrccInfo name-value entries.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.RemoteControllerInfo;

public abstract interface GetRemoteControllerInfo$GetRemoteControllerInfoListener
  extends BaseListener
{
  public abstract void onCompleted(RemoteControllerInfo paramRemoteControllerInfo);
}
