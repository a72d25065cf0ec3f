/*
 * Sends browser service requests through the call method inherited from OrbClient, tagging each
 * with its method name and version "1.0". actBrowserControl and setTextUrl each convert one struct
 * with a static converter into the sole element of the argument array, and return call's Status
 * unchanged. The reply reaches an anonymous CallbackProxy whose handleResult reads an int from
 * index 0 and passes it to the caller's returnCb. Each short overload forwards with
 * Integer.MIN_VALUE as timeoutMsec.
 */
package com.draratro.mexi.orb.client.browser;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.browser.v1_0.ActBrowserControlCallback;
import com.draratro.scalar.webapi.service.browser.v1_0.SetTextUrlCallback;
import com.draratro.scalar.webapi.service.browser.v1_0.common.struct.BrowserControl;
import com.draratro.scalar.webapi.service.browser.v1_0.common.struct.TextURL;

import java.net.URI;

import org.json.JSONArray;

public class BrowserClient extends OrbClient {

  /**
   * Shared by every instance and every call; the 1_0 suffix matches the "1.0" version string
   * passed to call.
   */
  private static final BrowserControl.Converter BROWSERCONTROL_CONV_1_0 =
      new BrowserControl.Converter();

  private static final TextURL.Converter TEXTURL_CONV_1_0 =
      new TextURL.Converter();

  public BrowserClient(URI uri) {
    super(uri);
  }

  public BrowserClient(URI uri, SessionContext context) {
    super(uri, context);
  }

  public Status actBrowserControl(
      final BrowserControl param, final ActBrowserControlCallback callback)
  {
    return actBrowserControl(param, callback, Integer.MIN_VALUE);
  }
    
  public Status actBrowserControl(
      final BrowserControl param,
      final ActBrowserControlCallback callback,
      int timeoutMsec)
  {
    // The callback is the only argument checked, and the check runs before any JSON is built, so a
    // null callback throws before call is reached.
    if (callback == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }

    JSONArray args = new JSONArray();

    JsonUtil.put(args, BROWSERCONTROL_CONV_1_0.toJson(param));

    return call("actBrowserControl", args, "1.0", new CallbackProxy(callback) {

      @Override
      public void handleResult(JSONArray result) {
        // A null result or any length other than one, such as [] or [0, 1], is reported through
        // handleStatus with ILLEGAL_RESPONSE and returnCb is not invoked.
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }

        int ret = JsonUtil.getInt(result, 0);
        callback.returnCb(ret);
      }
    }, timeoutMsec);
  }

  public Status setTextUrl(
      final TextURL param, final SetTextUrlCallback callback)
  {
    return setTextUrl(param, callback, Integer.MIN_VALUE);
  }
    
  public Status setTextUrl(
      final TextURL param,
      final SetTextUrlCallback callback,
      int timeoutMsec)
  {
    if (callback == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }

    JSONArray args = new JSONArray();

    JsonUtil.put(args, TEXTURL_CONV_1_0.toJson(param));

    return call("setTextUrl", args, "1.0", new CallbackProxy(callback) {

      @Override
      public void handleResult(JSONArray result) {
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }

        int ret = JsonUtil.getInt(result, 0);
        callback.returnCb(ret);
      }
    }, timeoutMsec);
  }

}
