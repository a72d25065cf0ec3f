/*
 * Wraps the getSystemSupportedFunction call, sent with AuthLevel.NONE.
 * createSystemSupportedFuncInfo turns the array held in the first result entry into a list of
 * option-value SystemSupportFuncInfo objects, and onSuccess passes that list to the listener. A
 * parse error anywhere in the array is logged and reported as failure code 6, so no partial list
 * is delivered.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.SystemSupportFuncInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemSupportedFunction
  extends AbstractSystemApi
{
  public GetSystemSupportedFunction(ScalarCore paramScalarCore)
    throws NoSuchServiceException
  {
    super(paramScalarCore);
  }
  
  protected String apiName()
  {
    return "getSystemSupportedFunction";
  }
  
  protected boolean useFirstArgAsRequestParam()
  {
    return false;
  }
  
  protected AuthLevel authLevel()
  {
    return AuthLevel.NONE;
  }
  
  public int invoke(GetSystemSupportedFunction$GetSystemSupportFuncListener paramGetSystemSupportFuncListener)
  {
    return super.invoke(paramGetSystemSupportFuncListener);
  }
  
  /**
   * Builds a fresh list on every call and throws JSONException rather than skipping bad entries.
   */
  private List<SystemSupportFuncInfo> createSystemSupportedFuncInfo(JSONObject paramJSONObject)
    throws JSONException
  {
    List<SystemSupportFuncInfo> localArrayList = new ArrayList<>();
    // Here result[0] is itself an array, not an object, e.g.
    // {"result":[[{"option":"...","value":"..."}, ...]]}.
    JSONArray localJSONArray = paramJSONObject.getJSONArray("result").getJSONArray(0);
    // An empty array gives an empty list, which is still delivered through onCompleted rather than
    // treated as a failure.
    for (int i = 0; i < localJSONArray.length(); i++) {
      // Each entry must carry both option and value; two entries yield a list of two in the same
      // order.
      localArrayList.add(new SystemSupportFuncInfo.Builder().setOption(localJSONArray.getJSONObject(i).getString("option")).setValue(localJSONArray.getJSONObject(i).getString("value")).build());
    }
    return localArrayList;
  }
  
  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener)
  {
    GetSystemSupportedFunction$GetSystemSupportFuncListener localGetSystemSupportFuncListener = (GetSystemSupportedFunction$GetSystemSupportFuncListener)paramBaseListener;
    List<SystemSupportFuncInfo> localList = new ArrayList<>();
    try
    {
      // onCompleted follows inside the try, so it is reached only when the whole list was built.
      localList = createSystemSupportedFuncInfo(paramJSONObject);
      localGetSystemSupportFuncListener.onCompleted(localList);
      return;
    }
    catch (JSONException localJSONException)
    {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
    }
  }
}
