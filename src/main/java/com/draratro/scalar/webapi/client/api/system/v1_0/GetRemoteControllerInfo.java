/*
 * Wraps the getRemoteControllerInfo call, sent with AuthLevel.NONE. Its reply carries two result
 * entries, a header object and an array of name-value pairs. onSuccess turns each pair into an
 * IrccInfo and combines them with the header fields into one RemoteControllerInfo. Any missing key
 * or entry aborts the whole parse with failure code 6.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.IrccInfo;
import com.draratro.scalar.webapi.client.api.system.unique.RemoteControllerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRemoteControllerInfo
  extends AbstractSystemApi
{
  public GetRemoteControllerInfo(ScalarCore paramScalarCore)
    throws NoSuchServiceException
  {
    super(paramScalarCore);
  }
  
  protected String apiName()
  {
    return "getRemoteControllerInfo";
  }
  
  protected boolean useFirstArgAsRequestParam()
  {
    return false;
  }
  
  protected AuthLevel authLevel()
  {
    return AuthLevel.NONE;
  }
  
  public int invoke(GetRemoteControllerInfo$GetRemoteControllerInfoListener paramGetRemoteControllerInfoListener)
  {
    return super.invoke(paramGetRemoteControllerInfoListener);
  }
  
  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener)
  {
    GetRemoteControllerInfo$GetRemoteControllerInfoListener localGetRemoteControllerInfoListener = (GetRemoteControllerInfo$GetRemoteControllerInfoListener)paramBaseListener;
    try
    {
      // Expected shape: {"result":[{"bundled":true,"type":"..."},[{"name":"...","value":"..."},
      // ...]]}; result must have at least two elements.
      JSONArray localJSONArray1 = paramJSONObject.getJSONArray("result");
      JSONObject localJSONObject = localJSONArray1.getJSONObject(0);
      JSONArray localJSONArray2 = localJSONArray1.getJSONArray(1);
      List<IrccInfo> localArrayList = new ArrayList<>();
      // An empty pair array is allowed and yields an empty IrccInfo list; with three pairs the
      // list holds three IrccInfo in reply order.
      for (int i = 0; i < localJSONArray2.length(); i++)
      {
        JSONObject localJSONObject2 = localJSONArray2.getJSONObject(i);
        // Each pair needs both name and value; one bad pair throws and discards the entries
        // already collected.
        localArrayList.add(new IrccInfo.Builder().setName(localJSONObject2.getString("name")).setValue(localJSONObject2.getString("value")).build());
      }
      // getBoolean requires bundled to be present; the header fields are read only after the loop,
      // so a bad header still fails after every pair was parsed.
      RemoteControllerInfo localRemoteControllerInfo = new RemoteControllerInfo.Builder().setBundled(localJSONObject.getBoolean("bundled")).setType(localJSONObject.getString("type")).setIrccInfo(localArrayList).build();
      localGetRemoteControllerInfoListener.onCompleted(localRemoteControllerInfo);
      return;
    }
    catch (JSONException localJSONException)
    {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
    }
  }
}
