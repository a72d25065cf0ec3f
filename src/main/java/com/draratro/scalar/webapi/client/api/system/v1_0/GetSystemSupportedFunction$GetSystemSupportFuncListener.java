/*
 * Callback that receives the list of option-value SystemSupportFuncInfo entries, in reply order,
 * parsed from a successful getSystemSupportedFunction reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.SystemSupportFuncInfo;

import java.util.List;

public abstract interface GetSystemSupportedFunction$GetSystemSupportFuncListener
  extends BaseListener
{
  public abstract void onCompleted(List<SystemSupportFuncInfo> paramList);
}
