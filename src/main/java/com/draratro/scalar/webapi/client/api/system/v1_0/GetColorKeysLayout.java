/*
 * Wraps the getColorKeysLayout call, sent with AuthLevel.NONE and with useFirstArgAsRequestParam
 * false. onSuccess turns the reply into one string for the typed listener. A reply that lacks the
 * expected shape is logged and reported as a failure instead.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetColorKeysLayout
  extends AbstractSystemApi {
  public GetColorKeysLayout(ScalarCore paramScalarCore)
    throws NoSuchServiceException {
    super(paramScalarCore);
  }

  public String apiName() {
    return "getColorKeysLayout";
  }

  public boolean useFirstArgAsRequestParam() {
    return false;
  }

  protected AuthLevel authLevel() {
    return AuthLevel.NONE;
  }

  /**
   * Typed overload so callers can only pass the matching listener; onSuccess later casts the
   * BaseListener back to this type.
   */
  public int invoke(GetColorKeysLayout$GetColorKeysLayoutListener paramGetColorKeysLayoutListener) {
    return super.invoke(paramGetColorKeysLayoutListener);
  }

  protected void onSuccess(JSONObject paramJSONObject, BaseListener paramBaseListener) {
    GetColorKeysLayout$GetColorKeysLayoutListener localGetColorKeysLayoutListener = (GetColorKeysLayout$GetColorKeysLayoutListener) paramBaseListener;
    String str;
    try {
      // Expects a reply like {"result":[{"colorKeysLayout":"..."}]}; only the first element of
      // result is read and any other entries are ignored.
      str = paramJSONObject.getJSONArray("result").getJSONObject(0).getString("colorKeysLayout");
    } catch (JSONException localJSONException) {
      ScalarLogger.stackTrace(localJSONException);
      // Returning here means onCompleted never runs after a parse error.
      onFailure(6, paramBaseListener);
      return;
    }
    localGetColorKeysLayoutListener.onCompleted(str);
  }
}
