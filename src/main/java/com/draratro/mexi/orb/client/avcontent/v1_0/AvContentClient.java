/*
 * Exposes the remote AV content service as typed Java calls on top of OrbClient. Each public
 * method builds a JSON params array from its struct argument, or sends an empty one, and passes it
 * to the inherited call. With it go a method name, the fixed version string and an anonymous
 * CallbackProxy; the Status that call produces is returned as an int. The proxy's handleResult
 * checks the shape of the reply array and converts its payload into struct objects with the static
 * converters, then hands them to the caller's returnCb, or reports ILLEGAL_RESPONSE through
 * handleStatus. The DEF_ instances supply the default value passed for every field read from a
 * reply.
 */
package com.draratro.mexi.orb.client.avcontent.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.v1_0.AvContent;
import com.draratro.scalar.webapi.service.avcontent.v1_0.DeleteContentCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentCountCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalInputsStatusCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetPlayingContentInfoCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSchemeListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSourceListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetDeleteProtectionCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetFavoriteContentListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetPlayContentCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetTvContentVisibilityCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.Content;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentCount;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentCountSource;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentListSource;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentScheme;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentSource;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentURI;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.DeleteProtection;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalInput;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.FavoriteContentList;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlayingContentInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.TvContentVisibility;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every AvContent operation here follows one pattern. A null callback is rejected before anything
 * is sent, so the caller gets ILLEGAL_ARGUMENT and no callback is invoked. Replies for operations
 * without a payload must be an empty array, and replies for operations with a payload must have
 * exactly one element.
 */
public class AvContentClient extends OrbClient implements AvContent {

    /**
     * Returned by getClientName; the string names an interface package path, not this class.
     */
    private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.AvContent";

    /**
     * Used both by getClientVersion and as the version argument of every call below, so changing
     * it changes the version sent for all eleven service methods.
     */
    private static final String CLIENT_VERSION = "1.0";

    /**
     * Default-constructed instances whose fields are handed to JsonUtil as the default value for
     * each key read from a reply. Nothing in this class writes to them, and they are shared by
     * every conversion, so mutating one would change the defaults for all later replies.
     */
    private static final ContentCount DEF_CONTENTCOUNT = new ContentCount();

    private static final ContentScheme DEF_CONTENTSCHEME = new ContentScheme();

    private static final ExternalInput DEF_EXTERNALINPUT = new ExternalInput();

    /**
     * The default source for all fifteen Content fields read in toContent.
     */
    private static final Content DEF_CONTENT = new Content();

    private static final ContentSource DEF_CONTENTSOURCE = new ContentSource();

    /**
     * The default source for all fifteen PlayingContentInfo fields read in toPlayingContentInfo.
     */
    private static final PlayingContentInfo DEF_PLAYINGCONTENTINFO = new PlayingContentInfo();

    /**
     * Passes the protocol through to OrbClient; the other constructor omits it and leaves that
     * choice to the superclass.
     */
    public AvContentClient(URI uri, OrbSharedInfo sharedInfo, int timeoutMsec, Protocol protocol) {
        super(uri, sharedInfo, timeoutMsec, protocol);
    }

    public AvContentClient(URI uri, OrbSharedInfo sharedInfo, int timeoutMsec) {
        super(uri, sharedInfo, timeoutMsec);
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
     * Package-visible like the array converters, unlike the private single-object ones. A null
     * object yields null rather than a default-filled instance, so returnCb can receive null.
     */
    static ContentCount toContentCount(JSONObject jsObj) {
        ContentCount ret = null;
        if (null == jsObj) {
            ret = null;
        } else {
            ret = new ContentCount();
            // Reads the count key, with DEF_CONTENTCOUNT.count as the default value given to
            // JsonUtil.getInt.
            ret.count = JsonUtil.getInt(jsObj, "count", DEF_CONTENTCOUNT.count);
        }
        return ret;
    }

    /**
     * Private because it is only reached through toContentSchemeArray. A null object yields a null
     * entry.
     */
    private static ContentScheme toContentScheme(JSONObject jsObj) {
        ContentScheme ret = null;
        if (null == jsObj) {
            ret = null;
        } else {
            ret = new ContentScheme();
            ret.scheme = JsonUtil.getString(jsObj, "scheme", DEF_CONTENTSCHEME.scheme);
        }
        return ret;
    }

    /**
     * Builds a Java array of exactly the JSON array's length, converting each element with
     * toContentScheme. Two objects give a two-slot array, an empty JSON array gives an empty Java
     * array, and a null JSON array gives null. Any element for which JsonUtil.getObject yields
     * null leaves a null slot.
     */
    static ContentScheme[] toContentSchemeArray(JSONArray jsArray) {
        ContentScheme[] ret = null;
        if (null == jsArray) {
            ret = null;
        } else {
            ret = new ContentScheme[jsArray.length()];
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject obj = JsonUtil.getObject(jsArray, i);
                ret[i] = toContentScheme(obj);
            }
        }
        return ret;
    }

    /**
     * Reads five keys; connection is the only boolean. Each key read passes the matching
     * DEF_EXTERNALINPUT field as its default.
     */
    private static ExternalInput toExternalInput(JSONObject jsObj) {
        ExternalInput ret = null;
        if (null == jsObj) {
            ret = null;
        } else {
            ret = new ExternalInput();
            ret.uri = JsonUtil.getString(jsObj, "uri", DEF_EXTERNALINPUT.uri);
            ret.title = JsonUtil.getString(jsObj, "title", DEF_EXTERNALINPUT.title);
            ret.connection = JsonUtil.getBoolean(jsObj, "connection", DEF_EXTERNALINPUT.connection);
            ret.label = JsonUtil.getString(jsObj, "label", DEF_EXTERNALINPUT.label);
            ret.icon = JsonUtil.getString(jsObj, "icon", DEF_EXTERNALINPUT.icon);
        }
        return ret;
    }

    /**
     * Same length-preserving loop as toContentSchemeArray; used by getCurrentExternalInputsStatus.
     */
    static ExternalInput[] toExternalInputArray(JSONArray jsArray) {
        ExternalInput[] ret = null;
        if (null == jsArray) {
            ret = null;
        } else {
            ret = new ExternalInput[jsArray.length()];
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject obj = JsonUtil.getObject(jsArray, i);
                ret[i] = toExternalInput(obj);
            }
        }
        return ret;
    }

    /**
     * Maps each JSON key of the same name onto a Content field, reading ints with getInt, booleans
     * with getBoolean and the rest with getString. fileSizeByte and durationSec are read through
     * getInt, so they are limited to the int range.
     */
    private static Content toContent(JSONObject jsObj) {
        Content ret = null;
        if (null == jsObj) {
            ret = null;
        } else {
            ret = new Content();
            ret.uri = JsonUtil.getString(jsObj, "uri", DEF_CONTENT.uri);
            ret.title = JsonUtil.getString(jsObj, "title", DEF_CONTENT.title);
            ret.index = JsonUtil.getInt(jsObj, "index", DEF_CONTENT.index);
            ret.dispNum = JsonUtil.getString(jsObj, "dispNum", DEF_CONTENT.dispNum);
            ret.originalDispNum = JsonUtil.getString(jsObj, "originalDispNum", DEF_CONTENT.originalDispNum);
            ret.tripletStr = JsonUtil.getString(jsObj, "tripletStr", DEF_CONTENT.tripletStr);
            ret.programNum = JsonUtil.getInt(jsObj, "programNum", DEF_CONTENT.programNum);
            ret.programMediaType = JsonUtil.getString(jsObj, "programMediaType", DEF_CONTENT.programMediaType);
            ret.directRemoteNum = JsonUtil.getInt(jsObj, "directRemoteNum", DEF_CONTENT.directRemoteNum);
            ret.startDateTime = JsonUtil.getString(jsObj, "startDateTime", DEF_CONTENT.startDateTime);
            ret.durationSec = JsonUtil.getInt(jsObj, "durationSec", DEF_CONTENT.durationSec);
            ret.channelName = JsonUtil.getString(jsObj, "channelName", DEF_CONTENT.channelName);
            ret.fileSizeByte = JsonUtil.getInt(jsObj, "fileSizeByte", DEF_CONTENT.fileSizeByte);
            ret.isProtected = JsonUtil.getBoolean(jsObj, "isProtected", DEF_CONTENT.isProtected);
            ret.isAlreadyPlayed = JsonUtil.getBoolean(jsObj, "isAlreadyPlayed", DEF_CONTENT.isAlreadyPlayed);
        }
        return ret;
    }

    /**
     * Used by getContentList. A null array gives null; otherwise one slot per JSON element, in the
     * same order.
     */
    static Content[] toContentArray(JSONArray jsArray) {
        Content[] ret = null;
        if (null == jsArray) {
            ret = null;
        } else {
            ret = new Content[jsArray.length()];
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject obj = JsonUtil.getObject(jsArray, i);
                ret[i] = toContent(obj);
            }
        }
        return ret;
    }

    /**
     * Reads only the source key, defaulting to DEF_CONTENTSOURCE.source.
     */
    private static ContentSource toContentSource(JSONObject jsObj) {
        ContentSource ret = null;
        if (null == jsObj) {
            ret = null;
        } else {
            ret = new ContentSource();
            ret.source = JsonUtil.getString(jsObj, "source", DEF_CONTENTSOURCE.source);
        }
        return ret;
    }

    /**
     * Used by getSourceList. The slot count always equals jsArray.length().
     */
    static ContentSource[] toContentSourceArray(JSONArray jsArray) {
        ContentSource[] ret = null;
        if (null == jsArray) {
            ret = null;
        } else {
            ret = new ContentSource[jsArray.length()];
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject obj = JsonUtil.getObject(jsArray, i);
                ret[i] = toContentSource(obj);
            }
        }
        return ret;
    }

    /**
     * Package-visible. Keys match field names exactly, including the underscored bivl_ ones, so
     * renaming a field here means changing the key string too. Only programNum and durationSec are
     * read as ints.
     */
    static PlayingContentInfo toPlayingContentInfo(JSONObject jsObj) {
        PlayingContentInfo ret = null;
        if (null == jsObj) {
            ret = null;
        } else {
            ret = new PlayingContentInfo();
            ret.uri = JsonUtil.getString(jsObj, "uri", DEF_PLAYINGCONTENTINFO.uri);
            ret.source = JsonUtil.getString(jsObj, "source", DEF_PLAYINGCONTENTINFO.source);
            ret.title = JsonUtil.getString(jsObj, "title", DEF_PLAYINGCONTENTINFO.title);
            ret.dispNum = JsonUtil.getString(jsObj, "dispNum", DEF_PLAYINGCONTENTINFO.dispNum);
            ret.originalDispNum = JsonUtil.getString(jsObj, "originalDispNum", DEF_PLAYINGCONTENTINFO.originalDispNum);
            ret.tripletStr = JsonUtil.getString(jsObj, "tripletStr", DEF_PLAYINGCONTENTINFO.tripletStr);
            ret.programNum = JsonUtil.getInt(jsObj, "programNum", DEF_PLAYINGCONTENTINFO.programNum);
            ret.programTitle = JsonUtil.getString(jsObj, "programTitle", DEF_PLAYINGCONTENTINFO.programTitle);
            ret.startDateTime = JsonUtil.getString(jsObj, "startDateTime", DEF_PLAYINGCONTENTINFO.startDateTime);
            ret.durationSec = JsonUtil.getInt(jsObj, "durationSec", DEF_PLAYINGCONTENTINFO.durationSec);
            ret.mediaType = JsonUtil.getString(jsObj, "mediaType", DEF_PLAYINGCONTENTINFO.mediaType);
            ret.playSpeed = JsonUtil.getString(jsObj, "playSpeed", DEF_PLAYINGCONTENTINFO.playSpeed);
            ret.bivl_serviceId = JsonUtil.getString(jsObj, "bivl_serviceId", DEF_PLAYINGCONTENTINFO.bivl_serviceId);
            ret.bivl_assetId = JsonUtil.getString(jsObj, "bivl_assetId", DEF_PLAYINGCONTENTINFO.bivl_assetId);
            ret.bivl_provider = JsonUtil.getString(jsObj, "bivl_provider", DEF_PLAYINGCONTENTINFO.bivl_provider);
        }
        return ret;
    }

    /**
     * Request-side converters run the other way: each struct field is put under a key of the same
     * name. A null param gives null, which the calling method still puts into params as its single
     * element.
     */
    private static JSONObject toJsObject(ContentListSource param) {
        JSONObject ret = null;
        if (null == param) {
            ret = null;
        } else {
            ret = new JSONObject();
            JsonUtil.put(ret, "source", param.source);
            // stIdx and cnt are sent as they are, with no range check on this side.
            JsonUtil.put(ret, "stIdx", param.stIdx);
            JsonUtil.put(ret, "cnt", param.cnt);
            JsonUtil.put(ret, "type", param.type);
        }
        return ret;
    }

    /**
     * Serializes all four visibility-related fields; setTvContentVisibility reaches it one element
     * at a time through toJsArray.
     */
    private static JSONObject toJsObject(TvContentVisibility param) {
        JSONObject ret = null;
        if (null == param) {
            ret = null;
        } else {
            ret = new JSONObject();
            JsonUtil.put(ret, "uri", param.uri);
            JsonUtil.put(ret, "epgVisibility", param.epgVisibility);
            JsonUtil.put(ret, "channelSurfingVisibility", param.channelSurfingVisibility);
            JsonUtil.put(ret, "visibility", param.visibility);
        }
        return ret;
    }

    /**
     * Converts elements in array order. A null element is passed through toJsObject and put as
     * null, and a null array gives null.
     */
    private static JSONArray toJsArray(TvContentVisibility[] paramArray) {
        JSONArray ret = null;
        if (null == paramArray) {
            ret = null;
        } else {
            ret = new JSONArray();
            for (TvContentVisibility param : paramArray) {
                ret.put(toJsObject(param));
            }
        }
        return ret;
    }

    private static JSONObject toJsObject(DeleteProtection param) {
        JSONObject ret = null;
        if (null == param) {
            ret = null;
        } else {
            ret = new JSONObject();
            JsonUtil.put(ret, "uri", param.uri);
            JsonUtil.put(ret, "isProtected", param.isProtected);
        }
        return ret;
    }

    /**
     * contents is serialized through JsonUtil.toJsArray and nested as a JSON array under the
     * contents key, next to favSource.
     */
    private static JSONObject toJsObject(FavoriteContentList param) {
        JSONObject ret = null;
        if (null == param) {
            ret = null;
        } else {
            ret = new JSONObject();
            JsonUtil.put(ret, "favSource", param.favSource);
            JsonUtil.put(ret, "contents", JsonUtil.toJsArray(param.contents));
        }
        return ret;
    }

    /**
     * Builds the single-key request object for getSourceList.
     */
    private static JSONObject toJsObject(ContentScheme param) {
        JSONObject ret = null;
        if (null == param) {
            ret = null;
        } else {
            ret = new JSONObject();
            JsonUtil.put(ret, "scheme", param.scheme);
        }
        return ret;
    }

    /**
     * Only source and type are sent for a count request, unlike ContentListSource, which adds
     * stIdx and cnt.
     */
    private static JSONObject toJsObject(ContentCountSource param) {
        JSONObject ret = null;
        if (null == param) {
            ret = null;
        } else {
            ret = new JSONObject();
            JsonUtil.put(ret, "source", param.source);
            JsonUtil.put(ret, "type", param.type);
        }
        return ret;
    }

    /**
     * Shared by deleteContent and setPlayContent, which both send just a uri.
     */
    private static JSONObject toJsObject(ContentURI param) {
        JSONObject ret = null;
        if (null == param) {
            ret = null;
        } else {
            ret = new JSONObject();
            JsonUtil.put(ret, "uri", param.uri);
        }
        return ret;
    }

    /**
     * Sends one ContentURI object and expects an empty reply. A reply of [] calls returnCb() with
     * no arguments, while [{}] or null gives ILLEGAL_RESPONSE with "Invalid length or null".
     */
    @Override
    public int deleteContent(ContentURI param, DeleteContentCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            JsonUtil.put(params, toJsObject(param));
            // The callback is passed both directly and wrapped in the proxy; in this file,
            // returnCb is invoked only from the proxy's handleResult.
            ret = call("deleteContent", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    // Null is tested first so that result.length() is never called on null.
                    if (result == null || result.length() != 0) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        // The int is the status call returned for sending the request; the service's answer
        // reaches the caller only through the callback.
        return ret.toInt();
    }

    /**
     * The reply must hold exactly one element, read as an object. For example, [{"count":3}] is
     * converted by toContentCount and passed to returnCb, while [] or [{},{}] give
     * ILLEGAL_RESPONSE.
     */
    @Override
    public int getContentCount(ContentCountSource param, GetContentCountCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            JsonUtil.put(params, toJsObject(param));
            ret = call("getContentCount", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 1) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            // Any JsonArgumentException raised while reading element 0 or inside
                            // returnCb is caught below and reported as ILLEGAL_RESPONSE.
                            JSONObject resultObj = JsonUtil.getObject(result, 0);
                            callback.returnCb(toContentCount(resultObj));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Unlike getContentCount, element 0 of the reply is read as an array. A reply [[{...},{...}]]
     * yields a two-element Content array for returnCb.
     */
    @Override
    public int getContentList(ContentListSource param, GetContentListCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            JsonUtil.put(params, toJsObject(param));
            ret = call("getContentList", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 1) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            // A null array here reaches returnCb as null, because toContentArray
                            // returns null for it.
                            JSONArray resultArr = JsonUtil.getArray(result, 0);
                            callback.returnCb(toContentArray(resultArr));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Takes no argument, so an empty params array is sent; the single reply element is read as an
     * array of inputs.
     */
    @Override
    public int getCurrentExternalInputsStatus(GetCurrentExternalInputsStatusCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            // params stays empty; nothing is put into it before the call.
            ret = call("getCurrentExternalInputsStatus", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 1) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            JSONArray resultArr = JsonUtil.getArray(result, 0);
                            callback.returnCb(toExternalInputArray(resultArr));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Sends empty params. The single reply element is read as one object and converted by
     * toPlayingContentInfo, so a null object reaches returnCb as null.
     */
    @Override
    public int getPlayingContentInfo(GetPlayingContentInfoCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            ret = call("getPlayingContentInfo", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 1) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            JSONObject resultObj = JsonUtil.getObject(result, 0);
                            callback.returnCb(toPlayingContentInfo(resultObj));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Sends empty params and expects one reply element that is an array of scheme objects.
     */
    @Override
    public int getSchemeList(GetSchemeListCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            ret = call("getSchemeList", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 1) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            JSONArray resultArr = JsonUtil.getArray(result, 0);
                            callback.returnCb(toContentSchemeArray(resultArr));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Sends one ContentScheme object; the reply's single element is read as an array and converted
     * into ContentSource entries.
     */
    @Override
    public int getSourceList(ContentScheme param, GetSourceListCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            JsonUtil.put(params, toJsObject(param));
            ret = call("getSourceList", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 1) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            JSONArray resultArr = JsonUtil.getArray(result, 0);
                            callback.returnCb(toContentSourceArray(resultArr));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Sends one DeleteProtection object holding uri and isProtected. Like the other setters, it
     * succeeds only on an empty reply array.
     */
    @Override
    public int setDeleteProtection(DeleteProtection param, SetDeleteProtectionCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            JsonUtil.put(params, toJsObject(param));
            ret = call("setDeleteProtection", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 0) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Sends one FavoriteContentList object with its nested contents array and expects an empty
     * reply.
     */
    @Override
    public int setFavoriteContentList(FavoriteContentList param, SetFavoriteContentListCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            JsonUtil.put(params, toJsObject(param));
            ret = call("setFavoriteContentList", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 0) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * Uses the same ContentURI serializer as deleteContent, and likewise accepts only an empty
     * reply.
     */
    @Override
    public int setPlayContent(ContentURI param, SetPlayContentCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            JsonUtil.put(params, toJsObject(param));
            ret = call("setPlayContent", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 0) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        return ret.toInt();
    }

    /**
     * The only method taking an array argument. The whole array is sent as one params element
     * rather than one element per entry.
     */
    @Override
    public int setTvContentVisibility(TvContentVisibility[] paramArray, SetTvContentVisibilityCallback callback) {
        Status ret;
        if (null == callback) {
            ret = Status.ILLEGAL_ARGUMENT;
        } else {
            JSONArray params = new JSONArray();
            // Two visibilities produce params [[{...},{...}]]. A null paramArray makes toJsArray
            // return null, which is then put as the single element.
            JsonUtil.put(params, toJsArray(paramArray));
            ret = call("setTvContentVisibility", params, CLIENT_VERSION, callback, new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    // Any reply with elements, even one that is otherwise well-formed, is reported
                    // as ILLEGAL_RESPONSE.
                    if (result == null || result.length() != 0) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    } else {
                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
            });
        }
        // As in every method here, ILLEGAL_ARGUMENT is returned only for a null callback;
        // otherwise the value comes from call.
        return ret.toInt();
    }
}
