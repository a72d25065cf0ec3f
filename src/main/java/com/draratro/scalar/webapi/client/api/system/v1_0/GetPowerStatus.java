/*
 * Wraps the getPowerStatus call and hands the status field of its reply to the listener as a plain
 * string. authLevel is not overridden, so the inherited level applies. Parse errors are logged and
 * reported as failure code 6.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPowerStatus
  extends AbstractSystemApi
{
  public GetPowerStatus(ScalarCore paramScalarCore)
    throws NoSuchServiceException
  {
    super(paramScalarCore);
  }
  
  protected String apiName()
  {
    return "getPowerStatus";
  }
  
  protected boolean useFirstArgAsRequestParam()
  {
    return false;
  }
  
  public int invoke(GetPowerStatus$GetPowerStatusListener paramGetPowerStatusListener)
  {
    return super.invoke(paramGetPowerStatusListener);
  }
  
  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener)
  {
    GetPowerStatus$GetPowerStatusListener localGetPowerStatusListener = (GetPowerStatus$GetPowerStatusListener)paramBaseListener;
    String str;
    try
    {
      // Expects {"result":[{"status":"..."}]}; the value is passed through without checking it
      // against any set of states.
      str = paramJSONObject.getJSONArray("result").getJSONObject(0).getString("status");
    }
    catch (JSONException localJSONException)
    {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
      // Skips onCompleted so the listener never sees a status that was not read.
      return;
    }
    localGetPowerStatusListener.onCompleted(str);
  }
}
