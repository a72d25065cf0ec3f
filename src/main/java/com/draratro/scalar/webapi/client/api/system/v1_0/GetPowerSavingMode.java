/*
 * Wraps the getPowerSavingMode call, sent with AuthLevel.NONE. onSuccess reads the mode field of
 * the first result object and passes it on unchanged, with no check on which mode strings are
 * allowed. Parse errors are logged and reported as failure code 6.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPowerSavingMode
  extends AbstractSystemApi
{
  public GetPowerSavingMode(ScalarCore paramScalarCore)
    throws NoSuchServiceException
  {
    super(paramScalarCore);
  }
  
  protected String apiName()
  {
    return "getPowerSavingMode";
  }
  
  protected boolean useFirstArgAsRequestParam()
  {
    return false;
  }
  
  protected AuthLevel authLevel()
  {
    return AuthLevel.NONE;
  }
  
  public int invoke(GetPowerSavingMode$GetPowerSavingModeListener paramGetPowerSavingModeListener)
  {
    return super.invoke(paramGetPowerSavingModeListener);
  }
  
  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener)
  {
    GetPowerSavingMode$GetPowerSavingModeListener localGetPowerSavingModeListener = (GetPowerSavingMode$GetPowerSavingModeListener)paramBaseListener;
    String str;
    try
    {
      // The key is "mode", so a reply like {"result":[{"mode":"..."}]} yields that string.
      str = paramJSONObject.getJSONArray("result").getJSONObject(0).getString("mode");
    }
    catch (JSONException localJSONException)
    {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
      // The early return means onCompleted never fires after a parse error.
      return;
    }
    localGetPowerSavingModeListener.onCompleted(str);
  }
}
