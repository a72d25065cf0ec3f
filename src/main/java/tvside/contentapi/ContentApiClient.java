/*
 * Client for a set of remote methods, each sent through the inherited sendRequest with a method
 * name, a version string, a JSONArray of parameters and a ResultHandler. Every operation comes as
 * a pair: the short method forwards to its WithId variant with Integer.MIN_VALUE as the request
 * id. The WithId variant rejects a null listener, serializes its argument into the parameter array
 * and checks the result array's length in onResult. Commands expect an empty result and call
 * onSuccess; queries expect exactly one element, decode it and pass it to the listener. Any other
 * length is reported through handleStatus with ILLEGAL_RESPONSE. Some remote names are sent in
 * more than one version with different argument and result types: getContentList as 1.0, 1.2 and
 * 1.5, and getContentCount as 1.0 and 1.1.
 */
package tvside.contentapi;

import app.callback.ChannelListListener;
import app.callback.ChannelSummaryListener;
import app.callback.ContentInfoListener;
import app.callback.CountListener;
import app.callback.ItemsListener;
import app.callback.SequenceListener;
import app.device.model.BroadcastSelection;
import app.device.model.CountInfo;
import app.device.model.SourceInfo;
import app.dlna.callback.ItemListener;
import app.media.MediaItem;
import app.model.AppLink;
import app.model.CountResult;
import app.model.FavoriteList;
import app.model.ProgramDetail;
import app.model.ProgramItem;
import app.model.PagedSourceRequest;
import app.model.ProtectedUri;
import app.model.SchemeInfo;
import app.model.SourceRef;
import app.model.SourceTypeInfo;
import app.model.UriRef;
import app.model.VisibilityItem;
import app.recording.model.BrowseRequest;
import app.recording.model.RecordedItem;
import devicecallback.CountInfoListener;
import devicelist.DeviceListListener;
import listener.ClientListener;
import json.JsonUtils;

import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.webapi.Status;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;

/**
 * Declares no fields of its own; endpoint and transport handling come from OrbClient through the
 * constructors.
 */
public class ContentApiClient extends OrbClient {

    public ContentApiClient(URI endPointUri) {
        super(endPointUri);
    }

    public ContentApiClient(URI endPointUri, CookieAwareClient cookieClient) {
        super(endPointUri, cookieClient);
    }

    /**
     * @see #deleteContentWithId(UriRef, ClientListener, int)
     */
    public Status deleteContent(UriRef uri, ClientListener listener) {
        // Integer.MIN_VALUE is the id passed for callers that don't choose their own request id;
        // every short variant in this class uses the same value.
        return deleteContentWithId(uri, listener, Integer.MIN_VALUE);
    }

    /**
     * Delete the specified content (request ID version)
     * @param deleteTarget URI of the content to delete
     * @return status of request
     */
    public Status deleteContentWithId(UriRef deleteTarget, ClientListener listener, int id) {
        // Checked before anything is serialized, so a null listener throws at once and no request
        // is sent; the content argument itself is not checked here.
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        // The target becomes the single object element of the parameter array.
        JsonUtils.add(parameters, UriRef.UriRefSerializer.INSTANCE.toJson(deleteTarget));

        return sendRequest("deleteContent", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                // deleteContent answers with an empty result on success: [] leads to onSuccess,
                // while null or a result such as [{}] goes to handleStatus and onSuccess is not
                // called.
                if (data == null || data.length() != 0) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                listener.onSuccess();
            }
        }, id);
    }

    /**
     * @see #getContentCountWithId(SourceTypeInfo, CountListener, int)
     */
    public Status getContentCount(SourceTypeInfo sourceType, CountListener listener) {
        return getContentCountWithId(sourceType, listener, Integer.MIN_VALUE);
    }

    /**
     * Retrieve the number of items in the content list of contents from the specified source (request ID version)
     * @param sourceType Source of contents to retrieve
     * @return status of request
     */
    public Status getContentCountWithId(SourceTypeInfo sourceType, CountListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        JsonUtils.add(parameters, SourceTypeInfo.SourceTypeInfoSerializer.INSTANCE.toJson(sourceType));

        // Version "1.0" of getContentCount takes a SourceTypeInfo and answers with a CountResult;
        // the 1.1 call below uses different types under the same remote name.
        return sendRequest("getContentCount", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                // Queries require exactly one result element; an empty or longer array is reported
                // as an illegal response rather than decoded.
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Element 0 is read as a JSON object and decoded in a single step.
                CountResult count = CountResult.CountResultSerializer.INSTANCE.fromJson(JsonUtils.getJSONObject(data, 0));
                listener.onCountReceived(count);
            }
        }, id);
    }

    /**
     * @see #getTvContentCountWithId(SourceInfo, CountInfoListener, int)
     */
    public Status getTvContentCount(SourceInfo source, CountInfoListener listener) {
        return getTvContentCountWithId(source, listener, Integer.MIN_VALUE);
    }

    /**
     * getTvContentCountWithId
     * @param source Source of contents to count
     * @param listener callback to receive the response count info
     * @return status of request
     */
    public Status getTvContentCountWithId(SourceInfo source, CountInfoListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        JsonUtils.add(parameters, SourceInfo.SourceInfoJson.INSTANCE.toJson(source));

        // Same remote name as getContentCountWithId but version "1.1", sending a SourceInfo and
        // decoding a CountInfo for onCountInfoReceived.
        return sendRequest("getContentCount", parameters, "1.1", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                CountInfo countInfo = CountInfo.CountInfoJson.INSTANCE.fromJson(JsonUtils.getJSONObject(data, 0));
                listener.onCountInfoReceived(countInfo);
            }
        }, id);
    }

    /**
     * @see #getContentListWithId(PagedSourceRequest, ItemsListener, int)
     */
    public Status getContentList(PagedSourceRequest request, ItemsListener listener) {
        return getContentListWithId(request, listener, Integer.MIN_VALUE);
    }

    /**
     * Retrieve the content list of contents from the specified paged source (request ID version)
     * @param request Source of contents to retrieve
     * @return status of request
     */
    public Status getContentListWithId(PagedSourceRequest request, ItemsListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        JsonUtils.add(parameters, PagedSourceRequest.PagedSourceRequestSerializer.INSTANCE.toJson(request));

        // Version "1.0" of getContentList; versions "1.2" and "1.5" are sent below with other
        // request and item types.
        return sendRequest("getContentList", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Element 0 is read as a string and handed to parseList with the ProgramItem
                // serializer to decode the item list.
                List<ProgramItem> itemsList = JsonUtils.parseList(JsonUtils.getString(data, 0), ProgramItem.ProgramItemSerializer.INSTANCE);
                // If parseList returns null, the listener receives a null array instead of an
                // empty one, so listeners must handle both; three parsed items give an array of
                // length three in the same order.
                ProgramItem[] items = itemsList == null ? null : itemsList.toArray(new ProgramItem[itemsList.size()]);
                listener.onItemsReceived(items);
            }
        }, id);
    }

    /**
     * @see #getDetailedContentListWithId(BrowseRequest, ItemListener, int)
     */
    public Status getDetailedContentList(BrowseRequest request, ItemListener listener) {
        return getDetailedContentListWithId(request, listener, Integer.MIN_VALUE);
    }

    /**
     * Retrieve the content list of contents from the specified browsable source (request ID version)
     * @param request Source of contents to retrieve
     * @return status of request
     */
    public Status getDetailedContentListWithId(BrowseRequest request, ItemListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        JsonUtils.add(parameters, BrowseRequest.BrowseRequestSerializer.INSTANCE.toJson(request));

        // Version "1.2" of getContentList, sending a BrowseRequest from the recording model and
        // decoding RecordedItem entries.
        return sendRequest("getContentList", parameters, "1.2", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                List<RecordedItem> itemsList = JsonUtils.parseList(JsonUtils.getString(data, 0), RecordedItem.RecordedItemSerializer.INSTANCE);
                // As in getContentListWithId, a null parse result is passed on as a null array to
                // notifyItems.
                RecordedItem[] items = itemsList == null ? null : itemsList.toArray(new RecordedItem[itemsList.size()]);
                listener.notifyItems(items);
            }
        }, id);
    }

    /**
     * @see #getFilteredContentListWithId(app.media.BrowseRequest, DeviceListListener, int)
     */
    public Status getFilteredContentList(app.media.BrowseRequest request, DeviceListListener listener) {
        // The fully qualified app.media.BrowseRequest keeps this apart from the imported recording
        // BrowseRequest used by getDetailedContentList.
        return getFilteredContentListWithId(request, listener, Integer.MIN_VALUE);
    }

    /**
     * Retrieve the content list of contents from the specified browsable source; device list version of getContentList (request ID version)
     * @param request Source of contents to retrieve
     * @return status of request
     */
    public Status getFilteredContentListWithId(app.media.BrowseRequest request, DeviceListListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        JsonUtils.add(parameters, app.media.BrowseRequest.BrowseRequestJsonMapper.INSTANCE.toJson(request));

        // Version "1.5" of getContentList; the result reaches the listener through
        // onDevicesChanged as MediaItem entries.
        return sendRequest("getContentList", parameters, "1.5", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                List<MediaItem> itemsList = JsonUtils.parseList(JsonUtils.getString(data, 0), MediaItem.MediaItemJsonMapper.INSTANCE);
                // A null parse result becomes a null MediaItem array, not an empty one.
                MediaItem[] items = itemsList == null ? null : itemsList.toArray(new MediaItem[itemsList.size()]);
                listener.onDevicesChanged(items);
            }
        }, id);
    }

    /**
     * @see #getExternalInputsStatusWithId(SequenceListener, int)
     */
    public Status getExternalInputsStatus(SequenceListener listener) {
        return getExternalInputsStatusWithId(listener, Integer.MIN_VALUE);
    }

    /**
     * Retrieve the status of external inputs (request ID version)
     * @return status of request
     */
    public Status getExternalInputsStatusWithId(SequenceListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // Takes no arguments, so an empty parameter array is still sent.
        JSONArray parameters = new JSONArray();

        // The remote name is getCurrentExternalInputsStatus, which differs from the Java method
        // name.
        return sendRequest("getCurrentExternalInputsStatus", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Element 0 is parsed as a list of AppLink entries and delivered through
                // onLinksReceived, null if parsing gave null.
                List<AppLink> itemsList = JsonUtils.parseList(JsonUtils.getString(data, 0), AppLink.AppLinkSerializer.INSTANCE);
                AppLink[] items = itemsList == null ? null : itemsList.toArray(new AppLink[itemsList.size()]);
                listener.onLinksReceived(items);
            }
        }, id);
    }

    /**
     * @see #getPlayingContentInfoWithId(ContentInfoListener, int)
     */
    public Status getPlayingContentInfo(ContentInfoListener listener) {
        return getPlayingContentInfoWithId(listener, Integer.MIN_VALUE);
    }

    /**
     * Get the information about the content or live program being played (request ID version)
     * @return status of request
     */
    public Status getPlayingContentInfoWithId(ContentInfoListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // No parameters are sent; the request asks for whatever is currently playing.
        JSONArray parameters = new JSONArray();

        return sendRequest("getPlayingContentInfo", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single result element is decoded as one ProgramDetail object, not a list.
                ProgramDetail programInfo = ProgramDetail.ProgramDetailSerializer.INSTANCE.fromJson(JsonUtils.getJSONObject(data, 0));
                listener.onProgramReceived(programInfo);
            }
        }, id);
    }

    /**
     * @see #getSchemeListWithId(ChannelSummaryListener, int)
     */
    public Status getSchemeList(ChannelSummaryListener listener) {
        return getSchemeListWithId(listener, Integer.MIN_VALUE);
    }

    /**
     * Obtain the list of information about the schemes for broadcast. (request ID version)
     * @return status of request
     */
    public Status getSchemeListWithId(ChannelSummaryListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // An empty parameter array is sent, as for the other argument-less calls.
        JSONArray parameters = new JSONArray();

        return sendRequest("getSchemeList", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Each parsed SchemeInfo can be passed back to getSourceList to list the sources
                // within that scheme.
                List<SchemeInfo> itemsList = JsonUtils.parseList(JsonUtils.getString(data, 0), SchemeInfo.SchemeInfoSerializer.INSTANCE);
                SchemeInfo[] items = itemsList == null ? null : itemsList.toArray(new SchemeInfo[itemsList.size()]);
                listener.onSchemesReceived(items);
            }
        }, id);
    }

    /**
     * @see #getSourceListWithId(SchemeInfo, ChannelListListener, int)
     */
    public Status getSourceList(SchemeInfo schemeInfo, ChannelListListener listener) {
        return getSourceListWithId(schemeInfo, listener, Integer.MIN_VALUE);
    }

    /**
     * Obtain information about the sources that are included in the specified broadcast scheme (request ID version)
     * @param schemeInfo Broadcasting scheme to retrieve information
     * @return status of request
     */
    public Status getSourceListWithId(SchemeInfo schemeInfo, ChannelListListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        // The same SchemeInfo serializer used to decode getSchemeList results encodes the argument
        // here.
        JsonUtils.add(parameters, SchemeInfo.SchemeInfoSerializer.INSTANCE.toJson(schemeInfo));

        return sendRequest("getSourceList", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                if (data == null || data.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Element 0 is parsed into SourceRef entries for onSourcesReceived; a null parse
                // result gives a null array.
                List<SourceRef> itemsList = JsonUtils.parseList(JsonUtils.getString(data, 0), SourceRef.SourceRefSerializer.INSTANCE);
                SourceRef[] items = itemsList == null ? null : itemsList.toArray(new SourceRef[itemsList.size()]);
                listener.onSourcesReceived(items);
            }
        }, id);
    }

    /**
     * @see #setDeleteProtectionWithId(ProtectedUri, ClientListener, int)
     */
    public Status setDeleteProtection(ProtectedUri deleteProtectedUri, ClientListener listener) {
        return setDeleteProtectionWithId(deleteProtectedUri, listener, Integer.MIN_VALUE);
    }

    /**
     * set Delete protection
     * @return status of request
     */
    public Status setDeleteProtectionWithId(ProtectedUri deleteProtectedUri, ClientListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        // The ProtectedUri is sent as the only parameter.
        JsonUtils.add(parameters, ProtectedUri.ProtectedUriSerializer.INSTANCE.toJson(deleteProtectedUri));

        return sendRequest("setDeleteProtection", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                // Like the other commands, success is an empty result array; any element at all
                // counts as an illegal response.
                if (data == null || data.length() != 0) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                listener.onSuccess();
            }
        }, id);
    }

    /**
     * @see #setFavoriteContentListWithId(FavoriteList, ClientListener, int)
     */
    public Status setFavoriteContentList(FavoriteList favoriteList, ClientListener listener) {
        return setFavoriteContentListWithId(favoriteList, listener, Integer.MIN_VALUE);
    }

    /**
     * Put the specified contents in the specified favorites list (request ID version)
     * @param favoriteList Contents to be favorites and its favorites list to be put in
     * @return status of request
     */
    public Status setFavoriteContentListWithId(FavoriteList favoriteList, ClientListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        // The whole FavoriteList, contents and target list together, becomes a single parameter
        // object.
        JsonUtils.add(parameters, FavoriteList.FavoriteListSerializer.INSTANCE.toJson(favoriteList));

        return sendRequest("setFavoriteContentList", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                // An empty result signals success; null or a non-empty array goes to handleStatus
                // instead.
                if (data == null || data.length() != 0) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                listener.onSuccess();
            }
        }, id);
    }

    /**
     * @see #setPlayContentWithId(UriRef, ClientListener, int)
     */
    public Status setPlayContent(UriRef uri, ClientListener listener) {
        return setPlayContentWithId(uri, listener, Integer.MIN_VALUE);
    }

    /**
     * Play the specified content or program (request ID version)
     * @return status of request
     */
    public Status setPlayContentWithId(UriRef uri, ClientListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        // Sent with the same UriRef serializer that deleteContentWithId uses for its target.
        JsonUtils.add(parameters, UriRef.UriRefSerializer.INSTANCE.toJson(uri));

        return sendRequest("setPlayContent", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                // Success requires an empty result array before onSuccess is called.
                if (data == null || data.length() != 0) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                listener.onSuccess();
            }
        }, id);
    }

    /**
     * @see #setPlayTvContentWithId(BroadcastSelection, ClientListener, int)
     */
    public Status setPlayTvContent(BroadcastSelection broadcastSelection, ClientListener listener) {
        return setPlayTvContentWithId(broadcastSelection, listener, Integer.MIN_VALUE);
    }

    /**
     * setPlayTvContent
     * Play the specified broadcasting content.
     * @param broadcastSelection Info of broadcasting content to play
     * @return status of request
     */
    public Status setPlayTvContentWithId(BroadcastSelection broadcastSelection, ClientListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        JsonUtils.add(parameters, BroadcastSelection.BroadcastSelectionJson.INSTANCE.toJson(broadcastSelection));

        // Version "1.1" of setPlayTvContent; the BroadcastSelection is sent as one object
        // parameter.
        return sendRequest("setPlayTvContent", parameters, "1.1", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                // Only an empty result reaches onSuccess.
                if (data == null || data.length() != 0) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                listener.onSuccess();
            }
        }, id);
    }

    /**
     * @see #setTvContentVisibilityWithId(VisibilityItem[], ClientListener, int)
     */
    public Status setTvContentVisibility(VisibilityItem[] visibilityItems, ClientListener listener) {
        return setTvContentVisibilityWithId(visibilityItems, listener, Integer.MIN_VALUE);
    }

    /**
     * setTvContentVisibility
     * Hide or show the specified broadcasting content display.
     * @param visibilityItems Broadcasting content to hide or show and whether hide or show
     * @return status of request
     */
    public Status setTvContentVisibilityWithId(VisibilityItem[] visibilityItems, ClientListener listener, int id) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray parameters = new JSONArray();
        // addAll adds each serialized item as its own parameter element instead of one nested
        // array, so three visibility items produce a parameter array of three objects.
        JsonUtils.addAll(parameters, JsonUtils.toJsonList(visibilityItems, VisibilityItem.VisibilityItemSerializer.INSTANCE));

        return sendRequest("setTvContentVisibility", parameters, "1.0", new ResultHandler(listener) {
            @Override public void onResult(JSONArray data) {
                // Any result other than an empty array is reported as an illegal response and
                // onSuccess is skipped.
                if (data == null || data.length() != 0) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                listener.onSuccess();
            }
        }, id);
    }

}
