/*
 * Callback that receives the status string from a successful getPowerStatus reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public abstract interface GetPowerStatus$GetPowerStatusListener
  extends BaseListener
{
  public abstract void onCompleted(String paramString);
}
