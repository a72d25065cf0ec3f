/*
 * Callback that receives the SystemInfo that SystemInfo.createSystemInfo builds from a successful
 * getSystemInformation reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.SystemInfo;

public abstract interface GetSystemInformation$GetSystemInfoListener
  extends BaseListener
{
  public abstract void onCompleted(SystemInfo paramSystemInfo);
}
