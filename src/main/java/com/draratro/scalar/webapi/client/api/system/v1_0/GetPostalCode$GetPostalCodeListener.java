/*
 * Callback that receives the postalCode string from a successful getPostalCode reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public abstract interface GetPostalCode$GetPostalCodeListener
  extends BaseListener
{
  public abstract void onCompleted(String paramString);
}
