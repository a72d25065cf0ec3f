/*
 * Callback that receives a TimeInfo built from the first string in a successful getCurrentTime
 * reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.TimeInfo;

public abstract interface GetCurrentTime$GetCurrentTimeListener
  extends BaseListener {
  public abstract void onCompleted(TimeInfo paramTimeInfo);
}
