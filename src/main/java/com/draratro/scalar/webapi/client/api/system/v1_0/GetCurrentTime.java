/*
 * Wraps the getCurrentTime call, sent with AuthLevel.NONE and with useFirstArgAsRequestParam
 * false. onSuccess wraps the reply's date-time string in a TimeInfo for the listener, or logs the
 * error and reports failure code 6 when parsing fails.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.TimeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentTime
  extends AbstractSystemApi {
  public GetCurrentTime(ScalarCore paramScalarCore)
    throws NoSuchServiceException {
    super(paramScalarCore);
  }

  protected String apiName() {
    return "getCurrentTime";
  }

  protected boolean useFirstArgAsRequestParam() {
    return false;
  }

  protected AuthLevel authLevel() {
    return AuthLevel.NONE;
  }

  public int invoke(GetCurrentTime$GetCurrentTimeListener paramGetCurrentTimeListener) {
    return super.invoke(paramGetCurrentTimeListener);
  }

  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener) {
    GetCurrentTime$GetCurrentTimeListener localGetCurrentTimeListener = (GetCurrentTime$GetCurrentTimeListener) paramBaseListener;
    try {
      // Unlike most calls here, result holds a bare string rather than an object, e.g.
      // {"result":["..."]}; getString(0) reads it and it is passed to setDateTime as is.
      localGetCurrentTimeListener.onCompleted(
        new TimeInfo.Builder().setDateTime(paramJSONObject.getJSONArray("result").getString(0)).build());
      return;
    } catch (JSONException localJSONException) {
      ScalarLogger.stackTrace(localJSONException);
      // onCompleted sits inside the try, so it runs only once the TimeInfo is built; a parse error
      // skips it and lands here.
      onFailure(6, paramBaseListener);
    }
  }
}
