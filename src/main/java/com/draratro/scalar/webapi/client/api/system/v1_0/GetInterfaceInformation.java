/*
 * Wraps the getInterfaceInformation call, sent with AuthLevel.NONE. onSuccess delegates parsing to
 * createInterfaceInfo, which reads five string fields from the first result object into an
 * InterfaceInfo. The listener receives that object, while any parse error is logged and reported
 * with failure code 6 instead.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.InterfaceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInterfaceInformation
  extends AbstractSystemApi
{
  public GetInterfaceInformation(ScalarCore paramScalarCore)
    throws NoSuchServiceException
  {
    super(paramScalarCore);
  }
  
  protected String apiName()
  {
    return "getInterfaceInformation";
  }
  
  protected boolean useFirstArgAsRequestParam()
  {
    return false;
  }
  
  protected AuthLevel authLevel()
  {
    return AuthLevel.NONE;
  }
  
  /**
   * Takes GetInterfaceInformation$GetInterfaceInfoListener, and onSuccess casts the BaseListener
   * back to that type, so the two must stay in step.
   */
  public int invoke(GetInterfaceInformation$GetInterfaceInfoListener paramGetInterfaceInfoListener)
  {
    return super.invoke(paramGetInterfaceInfoListener);
  }
  
  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener)
  {
    GetInterfaceInformation$GetInterfaceInfoListener localGetInterfaceInfoListener = (GetInterfaceInformation$GetInterfaceInfoListener)paramBaseListener;
    InterfaceInfo localInterfaceInfo;
    try
    {
      // Parsing is kept apart from the callback so that onCompleted runs outside the try and only
      // after every field was read.
      localInterfaceInfo = createInterfaceInfo(paramJSONObject);
    }
    catch (JSONException localJSONException)
    {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
      return;
    }
    localGetInterfaceInfoListener.onCompleted(localInterfaceInfo);
  }
  
  private InterfaceInfo createInterfaceInfo(JSONObject paramJSONObject)
    throws JSONException
  {
    // Expected reply shape is {"result":[{...}]}; only element 0 is used.
    JSONObject localJSONObject = paramJSONObject.getJSONArray("result").getJSONObject(0);
    // All five keys are required: getString throws on any missing one, so a reply without, say,
    // serverName fails as a whole rather than yielding a partial InterfaceInfo.
    return new InterfaceInfo.Builder().setInterfaceVersion(localJSONObject.getString("interfaceVersion")).setModelName(localJSONObject.getString("modelName")).setProductCategory(localJSONObject.getString("productCategory")).setProductName(localJSONObject.getString("productName")).setServerName(localJSONObject.getString("serverName")).build();
  }
}
