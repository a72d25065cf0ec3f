/*
 * Wraps the getSystemInformation call. It keeps the inherited authLevel instead of returning
 * AuthLevel.NONE like several sibling calls. All reply parsing happens in
 * SystemInfo.createSystemInfo, which gets the full reply object; onSuccess only routes the outcome
 * to the listener or to onFailure.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemInformation
  extends AbstractSystemApi
{
  public GetSystemInformation(ScalarCore paramScalarCore)
    throws NoSuchServiceException
  {
    super(paramScalarCore);
  }
  
  protected String apiName()
  {
    return "getSystemInformation";
  }
  
  protected boolean useFirstArgAsRequestParam()
  {
    return false;
  }
  
  public int invoke(GetSystemInformation$GetSystemInfoListener paramGetSystemInfoListener)
  {
    return super.invoke(paramGetSystemInfoListener);
  }
  
  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener)
  {
    GetSystemInformation$GetSystemInfoListener localGetSystemInfoListener = (GetSystemInformation$GetSystemInfoListener)paramBaseListener;
    SystemInfo localSystemInfo;
    try
    {
      // A JSONException from the factory is logged and turned into failure code 6 below, with no
      // partial SystemInfo delivered.
      localSystemInfo = SystemInfo.createSystemInfo(paramJSONObject);
    }
    catch (JSONException localJSONException)
    {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
      return;
    }
    // Called outside the try, so it runs only after the factory returned.
    localGetSystemInfoListener.onCompleted(localSystemInfo);
  }
}
