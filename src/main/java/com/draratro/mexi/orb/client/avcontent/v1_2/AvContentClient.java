/*
 * Implements the AvContent 1.2 client on top of OrbClient with one remote method, getContentList.
 * A ContentListSource is turned into a JSON object and sent as the only parameter through call(),
 * together with the client version. The reply reaches an anonymous CallbackProxy whose
 * handleResult checks the result shape, converts the nested JSON array into Content objects and
 * passes them to the caller's returnCb. Malformed replies go to the callback's handleStatus as
 * ILLEGAL_RESPONSE instead. The static converters share only the DEF_CONTENT default instance.
 */
package com.draratro.mexi.orb.client.avcontent.v1_2;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.v1_2.AvContent;
import com.draratro.scalar.webapi.service.avcontent.v1_2.GetContentListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Content;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentListSource;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvContentClient extends OrbClient implements AvContent {
  private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.AvContent";
  /**
   * CLIENT_VERSION is both reported by getClientVersion and passed to call() on each request, so
   * changing it changes the version sent to the server.
   */
  private static final String CLIENT_VERSION = "1.2";

  /**
   * Constructs a new AvContentClient for communicating with an Orb server via the given Protocol
   *
   * @param serverUri     URI identifying the Orb server
   * @param shared        OrbSharedInfo
   * @param protocol      Protocol specifier
   */
  public AvContentClient(URI serverUri, OrbSharedInfo shared, int readTimeoutMs, Protocol protocol) {
    super(serverUri, shared, readTimeoutMs, protocol);
  }

  /**
   * Constructs a new AvContentClient for communicating with an Orb server
   *
   * @param serverUri     URI identifying the Orb server
   * @param shared        OrbSharedInfo
   */
  public AvContentClient(URI serverUri, OrbSharedInfo shared, int readTimeoutMs) {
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
   * Its field values are passed as the default argument of every JsonUtil getter in toContent. It
   * is shared by all conversions, so mutating it would change the defaults of every later
   * conversion.
   */
  private static final Content DEF_CONTENT = new Content();

  /**
   * Copies each known key of a reply object into a new Content, using one JsonUtil getter per
   * field that matches the field's type: int, double, boolean, String or string array. A null
   * object yields null rather than an empty Content.
   */
  private static Content toContent(JSONObject jsObject) {
    if (jsObject == null) {
      return null;
    }
    Content ret;
    ret = new Content();
    ret.uri = JsonUtil.getString(jsObject, "uri", DEF_CONTENT.uri);
    ret.title = JsonUtil.getString(jsObject, "title", DEF_CONTENT.title);
    ret.index = JsonUtil.getInt(jsObject, "index", DEF_CONTENT.index);
    ret.dispNum = JsonUtil.getString(jsObject, "dispNum", DEF_CONTENT.dispNum);
    ret.originalDispNum = JsonUtil.getString(jsObject, "originalDispNum", DEF_CONTENT.originalDispNum);
    ret.tripletStr = JsonUtil.getString(jsObject, "tripletStr", DEF_CONTENT.tripletStr);
    ret.programNum = JsonUtil.getInt(jsObject, "programNum", DEF_CONTENT.programNum);
    ret.programMediaType = JsonUtil.getString(jsObject, "programMediaType", DEF_CONTENT.programMediaType);
    ret.directRemoteNum = JsonUtil.getInt(jsObject, "directRemoteNum", DEF_CONTENT.directRemoteNum);
    ret.epgVisibility = JsonUtil.getString(jsObject, "epgVisibility", DEF_CONTENT.epgVisibility);
    ret.channelSurfingVisibility = JsonUtil.getString(jsObject, "channelSurfingVisibility", DEF_CONTENT.channelSurfingVisibility);
    ret.visibility = JsonUtil.getString(jsObject, "visibility", DEF_CONTENT.visibility);
    ret.startDateTime = JsonUtil.getString(jsObject, "startDateTime", DEF_CONTENT.startDateTime);
    ret.channelName = JsonUtil.getString(jsObject, "channelName", DEF_CONTENT.channelName);
    ret.fileSizeByte = JsonUtil.getInt(jsObject, "fileSizeByte", DEF_CONTENT.fileSizeByte);
    ret.isProtected = JsonUtil.getBoolean(jsObject, "isProtected", DEF_CONTENT.isProtected);
    ret.isAlreadyPlayed = JsonUtil.getBoolean(jsObject, "isAlreadyPlayed", DEF_CONTENT.isAlreadyPlayed);
    ret.productID = JsonUtil.getString(jsObject, "productID", DEF_CONTENT.productID);
    ret.contentType = JsonUtil.getString(jsObject, "contentType", DEF_CONTENT.contentType);
    ret.storageUri = JsonUtil.getString(jsObject, "storageUri", DEF_CONTENT.storageUri);
    ret.videoCodec = JsonUtil.getString(jsObject, "videoCodec", DEF_CONTENT.videoCodec);
    ret.chapterCount = JsonUtil.getInt(jsObject, "chapterCount", DEF_CONTENT.chapterCount);
    ret.durationSec = JsonUtil.getDouble(jsObject, "durationSec", DEF_CONTENT.durationSec);
    // For array fields the default is DEF_CONTENT's array re-encoded with JsonUtil.toJsArray,
    // because getStringArray takes its default as a JSON array.
    ret.audioCodec = JsonUtil.getStringArray(jsObject, "audioCodec", JsonUtil.toJsArray(DEF_CONTENT.audioCodec));
    ret.audioFrequency = JsonUtil.getStringArray(jsObject, "audioFrequency", JsonUtil.toJsArray(DEF_CONTENT.audioFrequency));
    ret.audioChannel = JsonUtil.getStringArray(jsObject, "audioChannel", JsonUtil.toJsArray(DEF_CONTENT.audioChannel));
    ret.subtitleLanguage = JsonUtil.getStringArray(jsObject, "subtitleLanguage", JsonUtil.toJsArray(DEF_CONTENT.subtitleLanguage));
    ret.subtitleTitle = JsonUtil.getStringArray(jsObject, "subtitleTitle", JsonUtil.toJsArray(DEF_CONTENT.subtitleTitle));
    ret.parentalRating = JsonUtil.getStringArray(jsObject, "parentalRating", JsonUtil.toJsArray(DEF_CONTENT.parentalRating));
    ret.parentalSystem = JsonUtil.getStringArray(jsObject, "parentalSystem", JsonUtil.toJsArray(DEF_CONTENT.parentalSystem));
    ret.parentalCountry = JsonUtil.getStringArray(jsObject, "parentalCountry", JsonUtil.toJsArray(DEF_CONTENT.parentalCountry));
    ret.sizeMB = JsonUtil.getInt(jsObject, "sizeMB", DEF_CONTENT.sizeMB);
    ret.createdTime = JsonUtil.getString(jsObject, "createdTime", DEF_CONTENT.createdTime);
    ret.userContentFlag = JsonUtil.getBoolean(jsObject, "userContentFlag", DEF_CONTENT.userContentFlag);
    return ret;
  }

  /**
   * Converts a JSONArray of JSON objects into an array of Content
   *
   * @param jsArray JSONArray of JSON objects to convert
   * @return the converted array of Content
   */
  static Content[] toContentArray(JSONArray jsArray) {
    // A null input array passes through as null, not as an empty Content array.
    if (jsArray == null) {
      return null;
    }
    // Output keeps input order and length: a three-element array gives Content[3], with results[i]
    // built from element i. An element that JsonUtil.getObject returns as null leaves a null slot,
    // because toContent maps null to null.
    Content[] results = new Content[jsArray.length()];
    for (int i = 0; i < jsArray.length(); ++i) {
      results[i] = toContent(JsonUtil.getObject(jsArray, i));
    }
    return results;
  }

  /**
   * Builds the request object from the five fields source, stIdx, cnt, type and target; a null
   * source gives null.
   */
  private static JSONObject toJsObject(ContentListSource in) {
    if (in == null) {
      return null;
    }
    JSONObject jsObject = new JSONObject();
    JsonUtil.put(jsObject, "source", in.source);
    JsonUtil.put(jsObject, "stIdx", in.stIdx);
    JsonUtil.put(jsObject, "cnt", in.cnt);
    JsonUtil.put(jsObject, "type", in.type);
    JsonUtil.put(jsObject, "target", in.target);
    return jsObject;
  }

  @Override
  public int getContentList(ContentListSource source, final GetContentListCallback callback) {
    // A null callback is rejected before any request is made, since there would be nowhere to
    // deliver the reply.
    if (callback == null) {
      return Status.ILLEGAL_ARGUMENT.toInt();
    }
    JSONArray params = new JSONArray();
    // params always holds exactly one entry, the converted source, even when that conversion
    // returned null.
    JsonUtil.put(params, toJsObject(source));
    // The status from call() is returned as an int via toInt(); the reply data arrives only
    // through the proxy's handleResult.
    return call("getContentList", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
      @Override
      public void handleResult(JSONArray result) {
        // A valid reply has exactly one element, the content array; an empty or two-element result
        // is reported as ILLEGAL_RESPONSE and returnCb is not called.
        if (result == null || result.length() != 1) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
          return;
        }
        try {
          // A JsonArgumentException raised while reading element 0 becomes an ILLEGAL_RESPONSE
          // status carrying the exception message.
          callback.returnCb(toContentArray(JsonUtil.getArray(result, 0)));
        } catch (JsonArgumentException ex) {
          callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), ex.getMessage());
        }
      }
    }).toInt();
  }
}
