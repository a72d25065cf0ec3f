/*
 * Implements the four LorraTro 1.0 remote methods on top of OrbClient. Each method converts its
 * request struct to a JSON object through a private toJsObject overload and sends it through
 * call() with the client version. The reply arrives in an anonymous CallbackProxy that checks the
 * result length, converts element 0 with the matching static converter and passes the struct to
 * returnCb. The converters share the static DEF_ instances as field defaults. Malformed replies
 * reach the callback as ILLEGAL_RESPONSE through handleStatus.
 */
package com.draratro.mexi.orb.client.lorratro.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.lorratro.v1_0.LorraTro;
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
import org.json.JSONObject;

/**
 * Client for version 1.0 of the LorraTro API. Every method rejects a null callback with
 * ILLEGAL_ARGUMENT and otherwise returns the status of call().
 */
public class LorraTroClient extends OrbClient implements LorraTro {
  private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.lorratro.LorraTro";
  /**
   * CLIENT_VERSION is returned by getClientVersion and also sent with every call(), so both always
   * agree.
   */
  private static final String CLIENT_VERSION = "1.0";

  /**
   * Constructs a new LorraTroClient for communicating with an Orb server via the given Protocol
   *
   * @param serverUri     URI identifying the Orb server
   * @param shared        OrbSharedInfo
   * @param protocol      Protocol specifier
   */
  public LorraTroClient(URI serverUri, OrbSharedInfo shared, int readTimeoutMs, Protocol protocol) {
    super(serverUri, shared, readTimeoutMs, protocol);
  }

  /**
   * Constructs a new LorraTroClient for communicating with an Orb server
   *
   * @param serverUri     URI identifying the Orb server
   * @param shared        OrbSharedInfo
   */
  public LorraTroClient(URI serverUri, OrbSharedInfo shared, int readTimeoutMs) {
    super(serverUri, shared, readTimeoutMs);
  }

  @Override
  public final String getClientName() {
    return CLIENT_NAME;
  }

  @Override
  public final String getClientVersion() {
    return CLIENT_VERSION;
  }

  /**
   * Each default instance serves one reply struct, and its fields supply the default argument of
   * each JsonUtil getter in the converters below. These instances are shared by every call, so
   * mutating one would change all later conversions.
   */
  private static final NotifyEvent DEF_NOTIFYEVENT = new NotifyEvent();
  private static final ConnectionMode DEF_CONNECTIONMODE = new ConnectionMode();
  private static final LorraTroServerInfo DEF_BROADCASTLINKSERVERINFO = new LorraTroServerInfo();

  /**
   * Reads the six event fields of a reply object into a new NotifyEvent; a null object yields
   * null.
   */
  static NotifyEvent toNotifyEvent(JSONObject jsObject) {
    if (jsObject == null) {
      return null;
    }
    NotifyEvent ret;
    ret = new NotifyEvent();
    ret.eventName = JsonUtil.getString(jsObject, "eventName", DEF_NOTIFYEVENT.eventName);
    ret.url = JsonUtil.getString(jsObject, "url", DEF_NOTIFYEVENT.url);
    ret.title = JsonUtil.getString(jsObject, "title", DEF_NOTIFYEVENT.title);
    ret.desc = JsonUtil.getString(jsObject, "desc", DEF_NOTIFYEVENT.desc);
    ret.isAutoOpen = JsonUtil.getBoolean(jsObject, "isAutoOpen", DEF_NOTIFYEVENT.isAutoOpen);
    ret.message = JsonUtil.getString(jsObject, "message", DEF_NOTIFYEVENT.message);
    return ret;
  }
  /**
   * Only timeoutSec is read into the new ConnectionMode; a null object yields null.
   */
  static ConnectionMode toConnectionMode(JSONObject jsObject) {
    if (jsObject == null) {
      return null;
    }
    ConnectionMode ret;
    ret = new ConnectionMode();
    ret.timeoutSec = JsonUtil.getInt(jsObject, "timeoutSec", DEF_CONNECTIONMODE.timeoutSec);
    return ret;
  }

  /**
   * Reads broadcastType and specVersion, taking defaults from DEF_BROADCASTLINKSERVERINFO; null in
   * gives null out.
   */
  static LorraTroServerInfo toLorraTroServerInfo(JSONObject jsObject) {
    if (jsObject == null) {
      return null;
    }
    LorraTroServerInfo ret;
    ret = new LorraTroServerInfo();
    ret.broadcastType = JsonUtil.getString(jsObject, "broadcastType", DEF_BROADCASTLINKSERVERINFO.broadcastType);
    ret.specVersion = JsonUtil.getString(jsObject, "specVersion", DEF_BROADCASTLINKSERVERINFO.specVersion);
    return ret;
  }

  /**
   * Each overload writes only the keys of its own request type and maps null to null. The compiler
   * picks the overload from the argument's declared type.
   */
  private static JSONObject toJsObject(ConnectionModeRequest in) {
    if (in == null) {
      return null;
    }
    JSONObject jsObject = new JSONObject();
    JsonUtil.put(jsObject, "connection", in.connection);
    JsonUtil.put(jsObject, "uuid", in.uuid);
    return jsObject;
  }
  private static JSONObject toJsObject(NotifyEventRequest in) {
    if (in == null) {
      return null;
    }
    JSONObject jsObject = new JSONObject();
    JsonUtil.put(jsObject, "uuid", in.uuid);
    return jsObject;
  }
  private static JSONObject toJsObject(SendMessageRequest in) {
    if (in == null) {
      return null;
    }
    JSONObject jsObject = new JSONObject();
    JsonUtil.put(jsObject, "uuid", in.uuid);
    JsonUtil.put(jsObject, "message", in.message);
    return jsObject;
  }

  @Override
  public int getLorraTroServerInfo(final GetLorraTroServerInfoCallback callback) {
    if (callback == null) {
      return Status.ILLEGAL_ARGUMENT.toInt();
    }
    // This method takes no request fields, so params stays an empty array.
    JSONArray params = new JSONArray();
    return call("getLorraTroServerInfo", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
      @Override
      public void handleResult(JSONArray result) {
        // Exactly one element, the server info object, is expected; any other length becomes
        // ILLEGAL_RESPONSE and returnCb is not called.
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }
        try {
          // Element 0 is read as an object. A JsonArgumentException raised while reading it
          // becomes ILLEGAL_RESPONSE with the exception's message.
          callback.returnCb(toLorraTroServerInfo(JsonUtil.getObject(result, 0)));
        } catch (JsonArgumentException ex) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), ex.getMessage());
        }
      }
    }).toInt();
  }

  @Override
  public int requestToNotifyEvent(NotifyEventRequest info, final RequestToNotifyEventCallback callback) {
    if (callback == null) {
      return Status.ILLEGAL_ARGUMENT.toInt();
    }
    JSONArray params = new JSONArray();
    // The converted request is the single entry of params, and it is null when info is null.
    JsonUtil.put(params, toJsObject(info));
    return call("requestToNotifyEvent", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
      @Override
      public void handleResult(JSONArray result) {
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }
        try {
          // The single reply element is converted with toNotifyEvent; failures while reading it
          // follow the same ILLEGAL_RESPONSE path as getLorraTroServerInfo.
          callback.returnCb(toNotifyEvent(JsonUtil.getObject(result, 0)));
        } catch (JsonArgumentException ex) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), ex.getMessage());
        }
      }
    }).toInt();
  }

  @Override
  public int sendMessage(SendMessageRequest info, final SendMessageCallback callback) {
    if (callback == null) {
      return Status.ILLEGAL_ARGUMENT.toInt();
    }
    JSONArray params = new JSONArray();
    JsonUtil.put(params, toJsObject(info));
    return call("sendMessage", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
      @Override
      public void handleResult(JSONArray result) {
        // Unlike the other three methods, sendMessage treats only an empty result as success; a
        // reply containing any element is reported as ILLEGAL_RESPONSE.
        if (result == null || result.length() != 0) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }
        try {
          // returnCb takes no arguments here, so success is signalled without data.
          callback.returnCb();
        } catch (JsonArgumentException ex) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), ex.getMessage());
        }
      }
    }).toInt();
  }

  @Override
  public int setConnectionMode(ConnectionModeRequest info, final SetConnectionModeCallback callback) {
    if (callback == null) {
      return Status.ILLEGAL_ARGUMENT.toInt();
    }
    JSONArray params = new JSONArray();
    // connection and uuid travel together as one object, the only entry in params.
    JsonUtil.put(params, toJsObject(info));
    return call("setConnectionMode", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
      @Override
      public void handleResult(JSONArray result) {
        // A single ConnectionMode object is expected; a null or differently sized result gives
        // ILLEGAL_RESPONSE.
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }
        try {
          callback.returnCb(toConnectionMode(JsonUtil.getObject(result, 0)));
        } catch (JsonArgumentException ex) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), ex.getMessage());
        }
      }
    }).toInt();
  }
}
