/*
 * Wraps the getPostalCode call and reads one string from its reply. authLevel is not overridden,
 * so the inherited level applies rather than the AuthLevel.NONE that several sibling calls use. A
 * reply without the postalCode key is logged and reported as failure code 6.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPostalCode
  extends AbstractSystemApi
{
  public GetPostalCode(ScalarCore paramScalarCore)
    throws NoSuchServiceException
  {
    super(paramScalarCore);
  }
  
  protected String apiName()
  {
    return "getPostalCode";
  }
  
  protected boolean useFirstArgAsRequestParam()
  {
    return false;
  }
  
  public int invoke(GetPostalCode$GetPostalCodeListener paramGetPostalCodeListener)
  {
    return super.invoke(paramGetPostalCodeListener);
  }
  
  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener)
  {
    GetPostalCode$GetPostalCodeListener localGetPostalCodeListener = (GetPostalCode$GetPostalCodeListener)paramBaseListener;
    String str;
    try
    {
      // Expected shape: {"result":[{"postalCode":"..."}]}; getString throws if the key is absent.
      str = paramJSONObject.getJSONArray("result").getJSONObject(0).getString("postalCode");
    }
    catch (JSONException localJSONException)
    {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
      // Leaves before onCompleted, so the listener is not called with an unset string.
      return;
    }
    localGetPostalCodeListener.onCompleted(str);
  }
}
