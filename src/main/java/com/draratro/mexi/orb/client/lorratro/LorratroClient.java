/*
 * Sends the four lorratro remote methods through the call method inherited from OrbClient, passing
 * the method name and "1.0" with each request. Every method has a short overload that forwards
 * with Integer.MIN_VALUE as timeoutMsec, and a long one that rejects a null callback with
 * IllegalArgumentException, builds the argument array and returns call's Status as is. Replies
 * arrive in an anonymous CallbackProxy whose handleResult either reports ILLEGAL_RESPONSE through
 * handleStatus or hands the converted value to the caller's returnCb. The static converters are
 * shared by every instance.
 */
package com.draratro.mexi.orb.client.lorratro;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.lorratro.v1_0.GetLorraTroServerInfoCallback;
import com.draratro.scalar.webapi.service.lorratro.v1_0.RequestToNotifyEventCallback;
import com.draratro.scalar.webapi.service.lorratro.v1_0.SendMessageCallback;
import com.draratro.scalar.webapi.service.lorratro.v1_0.SetConnectionModeCallback;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.LorraTroServerInfo;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.ConnectionMode;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.ConnectionModeRequest;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.NotifyEvent;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.NotifyEventRequest;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.SendMessageRequest;

import java.net.URI;

import org.json.JSONArray;

/**
 * Client for the lorratro service at version 1.0. Each method sends its arguments as a JSON
 * array and checks the length of the result array before converting it.
 */
public class LorratroClient extends OrbClient {

  /**
   * The converters used on replies are package-private while the request-side ones are private;
   * this one turns the object at result index 0 into a LorraTroServerInfo.
   */
  static final LorraTroServerInfo.Converter BROADCASTLINKSERVERINFO_CONV_1_0 =
      new LorraTroServerInfo.Converter();

  static final ConnectionMode.Converter CONNECTIONMODE_CONV_1_0 =
      new ConnectionMode.Converter();

  private static final ConnectionModeRequest.Converter CONNECTIONMODEREQUEST_CONV_1_0 =
      new ConnectionModeRequest.Converter();

  static final NotifyEvent.Converter NOTIFYEVENT_CONV_1_0 =
      new NotifyEvent.Converter();

  private static final NotifyEventRequest.Converter NOTIFYEVENTREQUEST_CONV_1_0 =
      new NotifyEventRequest.Converter();

  private static final SendMessageRequest.Converter SENDMESSAGEREQUEST_CONV_1_0 =
      new SendMessageRequest.Converter();

  public LorratroClient(URI uri) {
    super(uri);
  }

  public LorratroClient(URI uri, SessionContext context) {
    super(uri, context);
  }

  public Status getLorraTroServerInfo(
      final GetLorraTroServerInfoCallback callback)
  {
    return getLorraTroServerInfo(callback, Integer.MIN_VALUE);
  }
    
  public Status getLorraTroServerInfo(
      final GetLorraTroServerInfoCallback callback, int timeoutMsec)
  {
    if (callback == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }

    // Left empty because this remote method takes no arguments, so the array sent is [].
    JSONArray args = new JSONArray();

    return call("getLorraTroServerInfo", args, "1.0", new CallbackProxy(callback) {

      @Override
      public void handleResult(JSONArray result) {
        // Exactly one element is expected; a null or differently sized reply, such as [] or two
        // objects, goes to handleStatus with ILLEGAL_RESPONSE and returnCb is skipped.
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }

        // Element 0 is read as a JSON object and converted, and the converted struct is what
        // returnCb receives.
        LorraTroServerInfo ret = BROADCASTLINKSERVERINFO_CONV_1_0.fromJson(
            JsonUtil.getObject(result, 0)
        );
        callback.returnCb(ret);
      }
    }, timeoutMsec);
  }

  public Status requestToNotifyEvent(
      final NotifyEventRequest param, final RequestToNotifyEventCallback callback)
  {
    return requestToNotifyEvent(param, callback, Integer.MIN_VALUE);
  }
    
  /**
   * Same flow as getLorraTroServerInfo, except that param is sent as the only argument. Only
   * the callback is checked for null; param is not.
   */
  public Status requestToNotifyEvent(
      final NotifyEventRequest param,
      final RequestToNotifyEventCallback callback,
      int timeoutMsec)
  {
    if (callback == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }

    JSONArray args = new JSONArray();

    // The request struct becomes the single argument, so args holds exactly one converted
    // NotifyEventRequest.
    JsonUtil.put(args, NOTIFYEVENTREQUEST_CONV_1_0.toJson(param));

    return call("requestToNotifyEvent", args, "1.0", new CallbackProxy(callback) {

      @Override
      public void handleResult(JSONArray result) {
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }

        // The reply is converted with NOTIFYEVENT_CONV_1_0 rather than the request converter, so
        // the callback receives a NotifyEvent, not the request type.
        NotifyEvent ret = NOTIFYEVENT_CONV_1_0.fromJson(
            JsonUtil.getObject(result, 0)
        );
        callback.returnCb(ret);
      }
    }, timeoutMsec);
  }

  public Status sendMessage(
      final SendMessageRequest param, final SendMessageCallback callback)
  {
    return sendMessage(param, callback, Integer.MIN_VALUE);
  }
    
  public Status sendMessage(
      final SendMessageRequest param,
      final SendMessageCallback callback,
      int timeoutMsec)
  {
    if (callback == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }

    JSONArray args = new JSONArray();

    JsonUtil.put(args, SENDMESSAGEREQUEST_CONV_1_0.toJson(param));

    return call("sendMessage", args, "1.0", new CallbackProxy(callback) {

      @Override
      public void handleResult(JSONArray result) {
        // This remote method replies with no values: only an empty array passes, and any element,
        // such as [0], is reported as ILLEGAL_RESPONSE.
        if (result == null || result.length() != 0) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }

        // returnCb takes no argument here because nothing is converted from the reply.
        callback.returnCb();
      }
    }, timeoutMsec);
  }

  public Status setConnectionMode(
      final ConnectionModeRequest param, final SetConnectionModeCallback callback)
  {
    return setConnectionMode(param, callback, Integer.MIN_VALUE);
  }
    
  public Status setConnectionMode(
      final ConnectionModeRequest param,
      final SetConnectionModeCallback callback,
      int timeoutMsec)
  {
    // Checked before args is built, so a null callback throws before call is reached.
    if (callback == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }

    JSONArray args = new JSONArray();

    // Request and reply use different converters: a ConnectionModeRequest goes out and a
    // ConnectionMode comes back.
    JsonUtil.put(args, CONNECTIONMODEREQUEST_CONV_1_0.toJson(param));

    return call("setConnectionMode", args, "1.0", new CallbackProxy(callback) {

      @Override
      public void handleResult(JSONArray result) {
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }

        ConnectionMode ret = CONNECTIONMODE_CONV_1_0.fromJson(
            JsonUtil.getObject(result, 0)
        );
        callback.returnCb(ret);
      }
    }, timeoutMsec);
  }

}
