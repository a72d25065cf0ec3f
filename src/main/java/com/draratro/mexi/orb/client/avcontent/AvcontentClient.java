/*
 * Wraps the avcontent remote methods as typed calls on an OrbClient. Each public method turns its
 * argument into JSON with a static converter and passes it to the inherited call, along with the
 * remote method name, a version string and a CallbackProxy. When results arrive, the proxy's
 * handleResult checks the size of the result array. It then converts the element at index 0 back
 * into a struct or an array of structs for the caller's returnCb, while a null or wrongly sized
 * array goes to handleStatus instead. Every method comes as a pair, and the shorter overload
 * forwards Integer.MIN_VALUE as the timeout.
 */
package com.draratro.mexi.orb.client.avcontent;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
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
import java.util.List;

import org.json.JSONArray;

/**
 * Holds no fields of its own. The URI and optional SessionContext go to OrbClient, and every
 * public method ends by delegating to its call method.
 */
public class AvcontentClient extends OrbClient {

    /**
     * The converters are static, so every instance shares them. Those without the private modifier
     * are visible to other classes in this package; the private ones are reached only from this
     * class.
     */
    static final Content.Converter CONTENT_CONV_1_0 = new Content.Converter();

    static final ContentCount.Converter CONTENTCOUNT_CONV_1_0 = new ContentCount.Converter();

    private static final ContentCountSource.Converter CONTENTCOUNTSOURCE_CONV_1_0 = new ContentCountSource.Converter();

    private static final ContentListSource.Converter CONTENTLISTSOURCE_CONV_1_0 = new ContentListSource.Converter();

    static final ContentScheme.Converter CONTENTSCHEME_CONV_1_0 = new ContentScheme.Converter();

    static final ContentSource.Converter CONTENTSOURCE_CONV_1_0 = new ContentSource.Converter();

    private static final ContentURI.Converter CONTENTURI_CONV_1_0 = new ContentURI.Converter();

    private static final DeleteProtection.Converter DELETEPROTECTION_CONV_1_0 = new DeleteProtection.Converter();

    static final ExternalInput.Converter EXTERNALINPUT_CONV_1_0 = new ExternalInput.Converter();

    private static final FavoriteContentList.Converter FAVORITECONTENTLIST_CONV_1_0 = new FavoriteContentList.Converter();

    static final PlayingContentInfo.Converter PLAYINGCONTENTINFO_CONV_1_0 = new PlayingContentInfo.Converter();

    private static final TvContentVisibility.Converter TVCONTENTVISIBILITY_CONV_1_0 = new TvContentVisibility.Converter();

    /**
     * The 1.1 and 1.2 converters come from separate struct packages. Only the overloads that send
     * version "1.1" or "1.2" use them, and the parameter types keep a 1.0 struct from reaching a
     * newer converter.
     */
    static final com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCount.Converter CONTENTCOUNT_CONV_1_1 = new com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCount.Converter();

    private static final com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCountSource.Converter CONTENTCOUNTSOURCE_CONV_1_1 = new com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCountSource.Converter();

    static final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Content.Converter CONTENT_CONV_1_2 = new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Content.Converter();

    private static final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentListSource.Converter CONTENTLISTSOURCE_CONV_1_2 = new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentListSource.Converter();

    public AvcontentClient(URI uri) {
        super(uri);
    }

    /**
     * Passes the SessionContext along with the URI to OrbClient; this class never reads either of
     * them again.
     */
    public AvcontentClient(URI uri, SessionContext sessionCtx) {
        super(uri, sessionCtx);
    }

    /**
     * Shorter overload: Integer.MIN_VALUE is forwarded unchanged as the timeout. Whatever
     * OrbClient.call does with that value applies to every call made without an explicit timeout,
     * here and in each pair below.
     */
    public Status deleteContent(ContentURI contentURI, com.draratro.scalar.webapi.service.avcontent.v1_0.DeleteContentCallback cb) {
        return deleteContent(contentURI, cb, Integer.MIN_VALUE);
    }

    /**
     * Sends one parameter, the ContentURI as JSON, under method "deleteContent" version "1.0". It
     * accepts only an empty result array as success.
     */
    public Status deleteContent(ContentURI contentURI, com.draratro.scalar.webapi.service.avcontent.v1_0.DeleteContentCallback cb, int timeout) {
        // The callback is checked first, so a missing cb throws before any JSON is built or
        // anything is sent. The other arguments are not checked in this class.
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        // params is the positional argument list. Here it holds exactly one element at index 0,
        // the converted ContentURI.
        JSONArray params = new JSONArray();
        JsonUtil.put(params, CONTENTURI_CONV_1_0.toJson(contentURI));

        // The proxy wraps cb and overrides handleResult. cb is captured from the parameter by the
        // anonymous class, so it must stay effectively final.
        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                // A method with no return values must come back with a zero-length array. For
                // example, [] passes, while [{}] or a null array is reported as ILLEGAL_RESPONSE.
                if (results == null || results.length() != 0) {
                    // On a bad response only handleStatus runs, with the numeric form of
                    // ILLEGAL_RESPONSE and a fixed message.
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    // Returning here keeps returnCb from also being called, so each handleResult
                    // invocation reaches exactly one of the two callback methods.
                    return;
                }
                // Success carries no data, so returnCb is called with no arguments.
                cb.returnCb(
            );
            }
        };
        // The Status returned to the caller is what call reports; the decoded result reaches the
        // caller only through wrapCb's handleResult.
        return call("deleteContent", params, "1.0", wrapCb, timeout);
    }

    public Status getContentCount(ContentCountSource target, com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentCountCallback cb) {
        return getContentCount(target, cb, Integer.MIN_VALUE);
    }

    /**
     * Same flow as deleteContent, but the reply must hold exactly one element, a JSON object
     * decoded with the 1.0 ContentCount converter.
     */
    public Status getContentCount(ContentCountSource target, com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentCountCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, CONTENTCOUNTSOURCE_CONV_1_0.toJson(target));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                // Exactly one result is required: [{…}] passes, while [] or [{…},{…}] are rejected
                // before any decoding.
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                // _result_size is a read cursor that starts at 0. The post-increment below reads
                // index 0 and leaves the cursor at 1, which nothing reads afterwards.
                int _result_size = 0;
                cb.returnCb(
                    CONTENTCOUNT_CONV_1_0.fromJson(JsonUtil.getObject(results, _result_size++))
            );
            }
        };
        return call("getContentCount", params, "1.0", wrapCb, timeout);
    }

    public Status getContentList(ContentListSource source, com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentListCallback cb) {
        return getContentList(source, cb, Integer.MIN_VALUE);
    }

    /**
     * Sends the ContentListSource and expects one result element that is itself a JSON array of
     * Content objects.
     */
    public Status getContentList(ContentListSource source, com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentListCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, CONTENTLISTSOURCE_CONV_1_0.toJson(source));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                int _result_size = 0;
                // getArray reads element 0 as a JSON array, and fromJsonArray turns it into a List
                // of 1.0 Content structs.
                List<Content> _return_list = CONTENT_CONV_1_0.fromJsonArray(JsonUtil.getArray(results, _result_size++));
                // The list is copied into a typed array sized to match; for example, three entries
                // give a Content[3]. A null list is passed on as a null array rather than reported
                // as an error.
                Content[] _return_array = (_return_list == null ? null : _return_list.toArray(new Content[_return_list.size()]));                cb.returnCb(
                    _return_array
            );
            }
        };
        return call("getContentList", params, "1.0", wrapCb, timeout);
    }

    public Status getCurrentExternalInputsStatus(com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalInputsStatusCallback cb) {
        return getCurrentExternalInputsStatus(cb, Integer.MIN_VALUE);
    }

    /**
     * The request takes no argument, so params goes out as an empty array. The reply must still
     * carry one element, the array of ExternalInput entries.
     */
    public Status getCurrentExternalInputsStatus(com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalInputsStatusCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        // An empty params array, not null, is handed to call when the remote method takes no
        // arguments.
        JSONArray params = new JSONArray();

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                int _result_size = 0;
                // Decodes the single result with the ExternalInput converter. The array copy on
                // the next line keeps the same null-in, null-out rule as getContentList.
                List<ExternalInput> _return_list = EXTERNALINPUT_CONV_1_0.fromJsonArray(JsonUtil.getArray(results, _result_size++));
                ExternalInput[] _return_array = (_return_list == null ? null : _return_list.toArray(new ExternalInput[_return_list.size()]));                cb.returnCb(
                    _return_array
            );
            }
        };
        return call("getCurrentExternalInputsStatus", params, "1.0", wrapCb, timeout);
    }

    public Status getPlayingContentInfo(com.draratro.scalar.webapi.service.avcontent.v1_0.GetPlayingContentInfoCallback cb) {
        return getPlayingContentInfo(cb, Integer.MIN_VALUE);
    }

    /**
     * No argument is sent. The one result element is read as an object and converted to a
     * PlayingContentInfo before it reaches returnCb.
     */
    public Status getPlayingContentInfo(com.draratro.scalar.webapi.service.avcontent.v1_0.GetPlayingContentInfoCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                // Same cursor pattern as getContentCount: index 0 is the only element read.
                int _result_size = 0;
                cb.returnCb(
                    PLAYINGCONTENTINFO_CONV_1_0.fromJson(JsonUtil.getObject(results, _result_size++))
            );
            }
        };
        return call("getPlayingContentInfo", params, "1.0", wrapCb, timeout);
    }

    public Status getSchemeList(com.draratro.scalar.webapi.service.avcontent.v1_0.GetSchemeListCallback cb) {
        return getSchemeList(cb, Integer.MIN_VALUE);
    }

    /**
     * No argument is sent. The reply's single element is an array decoded to ContentScheme[], each
     * entry of the type getSourceList takes as its scheme.
     */
    public Status getSchemeList(com.draratro.scalar.webapi.service.avcontent.v1_0.GetSchemeListCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                int _result_size = 0;
                // Uses the same ContentScheme converter that getSourceList uses to encode its
                // request, so both directions share one mapping.
                List<ContentScheme> _return_list = CONTENTSCHEME_CONV_1_0.fromJsonArray(JsonUtil.getArray(results, _result_size++));
                ContentScheme[] _return_array = (_return_list == null ? null : _return_list.toArray(new ContentScheme[_return_list.size()]));                cb.returnCb(
                    _return_array
            );
            }
        };
        return call("getSchemeList", params, "1.0", wrapCb, timeout);
    }

    public Status getSourceList(ContentScheme scheme, com.draratro.scalar.webapi.service.avcontent.v1_0.GetSourceListCallback cb) {
        return getSourceList(scheme, cb, Integer.MIN_VALUE);
    }

    /**
     * The scheme is encoded with the converter that decodes getSchemeList's results, so a scheme
     * obtained there can be passed straight back in.
     */
    public Status getSourceList(ContentScheme scheme, com.draratro.scalar.webapi.service.avcontent.v1_0.GetSourceListCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, CONTENTSCHEME_CONV_1_0.toJson(scheme));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                int _result_size = 0;
                // Each element of the returned array becomes a ContentSource; the copy below maps
                // a null list to a null array.
                List<ContentSource> _return_list = CONTENTSOURCE_CONV_1_0.fromJsonArray(JsonUtil.getArray(results, _result_size++));
                ContentSource[] _return_array = (_return_list == null ? null : _return_list.toArray(new ContentSource[_return_list.size()]));                cb.returnCb(
                    _return_array
            );
            }
        };
        return call("getSourceList", params, "1.0", wrapCb, timeout);
    }

    public Status setDeleteProtection(DeleteProtection target, com.draratro.scalar.webapi.service.avcontent.v1_0.SetDeleteProtectionCallback cb) {
        return setDeleteProtection(target, cb, Integer.MIN_VALUE);
    }

    /**
     * Sends one DeleteProtection object and, like deleteContent, accepts only an empty result
     * array as success.
     */
    public Status setDeleteProtection(DeleteProtection target, com.draratro.scalar.webapi.service.avcontent.v1_0.SetDeleteProtectionCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, DELETEPROTECTION_CONV_1_0.toJson(target));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                // Any returned value at all, for example [true], makes the reply invalid for this
                // method.
                if (results == null || results.length() != 0) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                cb.returnCb(
            );
            }
        };
        return call("setDeleteProtection", params, "1.0", wrapCb, timeout);
    }

    public Status setFavoriteContentList(FavoriteContentList favoriteList, com.draratro.scalar.webapi.service.avcontent.v1_0.SetFavoriteContentListCallback cb) {
        return setFavoriteContentList(favoriteList, cb, Integer.MIN_VALUE);
    }

    /**
     * Sends the FavoriteContentList as the single parameter. The reply is checked against zero
     * results, the same way as the other setters.
     */
    public Status setFavoriteContentList(FavoriteContentList favoriteList, com.draratro.scalar.webapi.service.avcontent.v1_0.SetFavoriteContentListCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, FAVORITECONTENTLIST_CONV_1_0.toJson(favoriteList));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                // A null or non-empty results array goes to handleStatus; only [] leads to
                // returnCb.
                if (results == null || results.length() != 0) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                cb.returnCb(
            );
            }
        };
        return call("setFavoriteContentList", params, "1.0", wrapCb, timeout);
    }

    public Status setPlayContent(ContentURI contentURI, com.draratro.scalar.webapi.service.avcontent.v1_0.SetPlayContentCallback cb) {
        return setPlayContent(contentURI, cb, Integer.MIN_VALUE);
    }

    /**
     * Uses the same ContentURI converter and the same empty-result rule as deleteContent; only the
     * remote method name differs.
     */
    public Status setPlayContent(ContentURI contentURI, com.draratro.scalar.webapi.service.avcontent.v1_0.SetPlayContentCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, CONTENTURI_CONV_1_0.toJson(contentURI));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                // As in the other setters, the length check comes before any use of results, so a
                // null array never reaches further code.
                if (results == null || results.length() != 0) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                cb.returnCb(
            );
            }
        };
        return call("setPlayContent", params, "1.0", wrapCb, timeout);
    }

    public Status setTvContentVisibility(TvContentVisibility[] visibilities, com.draratro.scalar.webapi.service.avcontent.v1_0.SetTvContentVisibilityCallback cb) {
        return setTvContentVisibility(visibilities, cb, Integer.MIN_VALUE);
    }

    /**
     * The whole array is converted with toJsonArray and added as one parameter. Two visibilities
     * therefore produce params of the form [[{…},{…}]], not [{…},{…}].
     */
    public Status setTvContentVisibility(TvContentVisibility[] visibilities, com.draratro.scalar.webapi.service.avcontent.v1_0.SetTvContentVisibilityCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        // Because the array sits inside params as one element, the request still has exactly one
        // positional argument, however many visibilities are given.
        JsonUtil.put(params, TVCONTENTVISIBILITY_CONV_1_0.toJsonArray(visibilities));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                // Like the other setters, success is signalled only by an empty result array.
                if (results == null || results.length() != 0) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                cb.returnCb(
            );
            }
        };
        return call("setTvContentVisibility", params, "1.0", wrapCb, timeout);
    }

    /**
     * The argument types decide the overload: a v1_1 ContentCountSource with a v1_1 callback
     * selects this pair instead of the 1.0 getContentCount.
     */
    public Status getContentCount(com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCountSource target, com.draratro.scalar.webapi.service.avcontent.v1_1.GetContentCountCallback cb) {
        return getContentCount(target, cb, Integer.MIN_VALUE);
    }

    /**
     * Uses the same remote method name as the 1.0 getContentCount, but sends version "1.1" and
     * decodes the reply with the 1.1 ContentCount converter.
     */
    public Status getContentCount(com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCountSource target, com.draratro.scalar.webapi.service.avcontent.v1_1.GetContentCountCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        // The target is encoded with the 1.1 ContentCountSource converter; the 1.0 converter is
        // never used on this path.
        JsonUtil.put(params, CONTENTCOUNTSOURCE_CONV_1_1.toJson(target));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                int _result_size = 0;
                // The single result object becomes a v1_1 ContentCount for the v1_1 callback.
                cb.returnCb(
                    CONTENTCOUNT_CONV_1_1.fromJson(JsonUtil.getObject(results, _result_size++))
            );
            }
        };
        return call("getContentCount", params, "1.1", wrapCb, timeout);
    }

    /**
     * The v1_2 ContentListSource and callback types select this pair over the 1.0 getContentList.
     */
    public Status getContentList(com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentListSource source, com.draratro.scalar.webapi.service.avcontent.v1_2.GetContentListCallback cb) {
        return getContentList(source, cb, Integer.MIN_VALUE);
    }

    /**
     * Version "1.2" of getContentList: the source is encoded with the 1.2 ContentListSource
     * converter, and each returned entry is decoded to a v1_2 Content.
     */
    public Status getContentList(com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentListSource source, com.draratro.scalar.webapi.service.avcontent.v1_2.GetContentListCallback cb, int timeout) {
        if (cb == null) { throw new IllegalArgumentException("required parameter is not set."); }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, CONTENTLISTSOURCE_CONV_1_2.toJson(source));

        CallbackProxy wrapCb = new CallbackProxy(cb) {
            public void handleResult(JSONArray results) {
                if (results == null || results.length() != 1) {
                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                            "Invalid length or null");
                    return;
                }
                int _result_size = 0;
                // Element 0 is read as a JSON array and decoded entry by entry with the 1.2
                // Content converter.
                List<com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Content> _return_list = CONTENT_CONV_1_2.fromJsonArray(JsonUtil.getArray(results, _result_size++));
                // The copy into a v1_2 Content array follows the same sizing and null handling as
                // the 1.0 version.
                com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Content[] _return_array = (_return_list == null ? null : _return_list.toArray(new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Content[_return_list.size()]));                cb.returnCb(
                    _return_array
            );
            }
        };
        // Only the version string "1.2" separates this request from the 1.0 one on the wire, along
        // with the shape of the encoded source.
        return call("getContentList", params, "1.2", wrapCb, timeout);
    }


}
