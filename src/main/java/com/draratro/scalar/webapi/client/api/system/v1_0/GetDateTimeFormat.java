/*
 * Wraps the getDateTimeFormat call, sent with AuthLevel.NONE. onSuccess reads two strings from the
 * first result object and passes both to the listener in one call. If either key is missing, the
 * error is logged and turned into a failure, so the listener never gets half a result.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDateTimeFormat
  extends AbstractSystemApi {
  public GetDateTimeFormat(ScalarCore paramScalarCore)
    throws NoSuchServiceException {
    super(paramScalarCore);
  }

  protected String apiName() {
    return "getDateTimeFormat";
  }

  protected boolean useFirstArgAsRequestParam() {
    return false;
  }

  protected AuthLevel authLevel() {
    return AuthLevel.NONE;
  }

  public int invoke(GetDateTimeFormat$GetDateTimeFormatListener paramGetDateTimeFormatListener) {
    return super.invoke(paramGetDateTimeFormatListener);
  }

  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener) {
    GetDateTimeFormat$GetDateTimeFormatListener localGetDateTimeFormatListener = (GetDateTimeFormat$GetDateTimeFormatListener) paramBaseListener;
    String str1;
    String str2;
    try {
      // Both keys come from the same object, e.g.
      // {"result":[{"dateFormat":"...","timeFormat":"..."}]}; it is read once and each field is
      // pulled from it.
      JSONObject localJSONObject = paramJSONObject.getJSONArray("result").getJSONObject(0);
      str1 = localJSONObject.getString("dateFormat");
      str2 = localJSONObject.getString("timeFormat");
    } catch (JSONException localJSONException) {
      ScalarLogger.stackTrace(localJSONException);
      onFailure(6, paramBaseListener);
      return;
    }
    // Argument order matters: onCompleted takes the date format first, then the time format.
    localGetDateTimeFormatListener.onCompleted(str1, str2);
  }
}
