/*
 * Wraps the getDeviceStatus call. It does not override authLevel, unlike several sibling calls
 * that return AuthLevel.NONE, so the inherited level applies. Parsing is left entirely to
 * DeviceStatusInfo.createDeviceStatusInfo, which gets the whole reply object rather than its
 * result array.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.DeviceStatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceStatus
  extends AbstractSystemApi {
  public GetDeviceStatus(ScalarCore paramScalarCore)
    throws NoSuchServiceException {
    super(paramScalarCore);
  }

  protected String apiName() {
    return "getDeviceStatus";
  }

  protected boolean useFirstArgAsRequestParam() {
    return false;
  }

  public int invoke(GetDeviceStatus$GetDeviceStatusListener paramGetDeviceStatusListener) {
    return super.invoke(paramGetDeviceStatusListener);
  }

  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener) {
    GetDeviceStatus$GetDeviceStatusListener localGetDeviceStatusListener = (GetDeviceStatus$GetDeviceStatusListener) paramBaseListener;
    try {
      // Any JSONException thrown inside the factory is caught below, logged and reported through
      // onFailure with code 6, and the listener is not called.
      DeviceStatusInfo localDeviceStatusInfo = DeviceStatusInfo.createDeviceStatusInfo(paramJSONObject);
      localGetDeviceStatusListener.onCompleted(localDeviceStatusInfo);
      return;
    } catch (JSONException localJSONException) {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
    }
  }
}
