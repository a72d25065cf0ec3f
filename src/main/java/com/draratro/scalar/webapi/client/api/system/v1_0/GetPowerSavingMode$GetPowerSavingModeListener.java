/*
 * Callback that receives the mode string from a successful getPowerSavingMode reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public abstract interface GetPowerSavingMode$GetPowerSavingModeListener
  extends BaseListener
{
  public abstract void onCompleted(String paramString);
}
