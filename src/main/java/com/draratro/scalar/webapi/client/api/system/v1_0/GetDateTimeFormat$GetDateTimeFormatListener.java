/*
 * Callback receiving the date format first and the time format second, both read from one reply
 * object.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public abstract interface GetDateTimeFormat$GetDateTimeFormatListener
  extends BaseListener {
  public abstract void onCompleted(String paramString1, String paramString2);
}
