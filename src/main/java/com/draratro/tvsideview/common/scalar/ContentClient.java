/*
 * Wraps a ContentApiClient so callers can browse and control content on a connected device, in two
 * styles. The asynchronous request methods check that the service is initialized and opened, then
 * pass a request object and a listener to the client. A non-OK start status, or a closed service,
 * is reported through the base class posting helpers. The query methods instead block the calling
 * thread on a ValueSync that their listener fills and finishes. The three loadContentList paths
 * run those queries on a worker thread to page through a folder, posting each page and then the
 * full list to the handler. connect must run first, because every request and query method uses
 * the client field it sets.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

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
import app.media.BrowseRequest;
import app.media.MediaItem;
import app.model.CountResult;
import app.model.FavoriteList;
import app.model.PagedSourceRequest;
import app.model.ProgramDetail;
import app.model.ProgramItem;
import app.model.ProtectedUri;
import app.model.SchemeInfo;
import app.model.SourceTypeInfo;
import app.model.UriRef;
import app.model.VisibilityItem;
import app.recording.model.RecordedItem;
import devicecallback.CountInfoListener;
import devicelist.DeviceListListener;
import listener.ClientListener;
import tvside.contentapi.ContentApiClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ContentClient extends ServiceImplBase {
    public static final String TAG = "f";
    /**
     * Number of items requested per page by the loadContentList paths, and the step added to
     * startIndex after each page.
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Created by connect and null until then, so connect must run before any request or query.
     */
    public ContentApiClient client;

    public ContentClient(Handler uiHandler) {
        super(uiHandler);
    }

    /**
     * Static forwarders that let code holding a ContentClient reach the blocking query methods.
     * They add no connection check, so the caller's thread blocks exactly as it does with the
     * instance methods.
     */
    public static List<MediaItem> fetchContentPage(ContentClient contentClient, String[] types,
                                                              int startIndex, int count, String target,
                                                              String uri, String[] filters)
            throws ScalarSyncException {
        return contentClient.queryContentPage(types, startIndex, count, target, uri, filters);
    }

    public static CountResult fetchItemInfo(ContentClient contentClient, String type,
                                                         String contentParam) throws ScalarSyncException {
        return contentClient.queryItemInfo(type, contentParam);
    }

    public static List<ProgramItem> fetchItemPage(ContentClient contentClient, String type,
                                                               String contentId, int startIndex, int count)
            throws ScalarSyncException {
        return contentClient.queryItemPage(type, contentId, startIndex, count);
    }

    public static CountInfo fetchItemDetail(ContentClient contentClient, String type,
                                                           String contentId, String title)
            throws ScalarSyncException {
        return contentClient.queryItemDetail(type, contentId, title);
    }

    public static List<RecordedItem> fetchFilteredItemPage(ContentClient contentClient, String type,
                                                                          String contentId, int startIndex,
                                                                          int count, String contentTitle)
            throws ScalarSyncException {
        return contentClient.queryFilteredItemPage(type, contentId, startIndex, count, contentTitle);
    }

    /**
     * Gives the base class the client built by connect; this is null before connect runs.
     */
    @Override
    public OrbClient getClient() {
        return client;
    }

    /**
     * Builds the API client for the given base URI and cookie-aware HTTP client, then runs the
     * base class initialization that isInitialized reports on.
     */
    public void connect(URI base, CookieAwareClient cookieClient) {
        client = new ContentApiClient(base, cookieClient);
        initialize();
    }

    /**
     * True only when getContentCount 1.1 and getContentList 1.5 are both subscribed, which is the
     * first pair loadContentList tries.
     */
    public boolean supportsContentList() {
        return isSubscribed("getContentCount", "1.1") && isSubscribed("getContentList", "1.5");
    }

    public boolean supportsPlayTvContent() {
        return isSubscribed("setPlayTvContent", "1.1");
    }

    /**
     * Shows the pattern every asynchronous request in this class follows. When the service is
     * initialized and opened, the client call starts the request and the callback receives the
     * reply later. A non-OK start status is posted to the callback through postStatus. A closed or
     * uninitialized service posts code 7 instead.
     */
    public void requestSchemeList(final ChannelSummaryListener callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.getSchemeList(callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Wraps the scheme name in a SchemeInfo request for getSourceList.
     */
    public void requestDataSources(String scheme, final ChannelListListener callback) {
        if (isInitialized() && isOpened()) {
            SchemeInfo request = new SchemeInfo();
            request.scheme = scheme;
            Status status = client.getSourceList(request, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Blocking form of requestPlayingInfo. It throws a ScalarSyncException with code 7 when not
     * connected. Otherwise it waits on a ValueSync that onProgramReceived fills and handleStatus
     * finishes.
     */
    public ProgramDetail queryPlayingInfo() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }

        final ValueSync<ProgramDetail> sync = new ValueSync<>();
        Status status = client.getPlayingContentInfo(new ContentInfoListener() {
            @Override
            public void handleStatus(int statusCode, String s) {
                sync.finish(statusCode);
            }

            @Override
            public void onProgramReceived(ProgramDetail info) {
                sync.setValue(info);
            }
        });

        // A non-OK start status finishes the sync here with that status, which is the role
        // handleStatus plays when the listener gets a reply.
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    public void requestPlayingInfo(final ContentInfoListener callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.getPlayingContentInfo(callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    public void requestInputList(final SequenceListener callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.getExternalInputsStatus(callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Sends the uri and flag to setDeleteProtection as a ProtectedUri.
     */
    public void setContentFlag(String uri, boolean enabled, final ClientListener callback) {
        if (isInitialized() && isOpened()) {
            ProtectedUri request = new ProtectedUri();
            request.uri = uri;
            request.isProtected = enabled;
            Status status = client.setDeleteProtection(request, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Converts the item list to an array inside a FavoriteList whose favSource is the uri. items
     * must be non-null, because toArray is called on it.
     */
    public void setContentItems(String uri, List<String> items, final ClientListener callback) {
        if (isInitialized() && isOpened()) {
            FavoriteList request = new FavoriteList();
            request.favSource = uri;
            request.contents = items.toArray(new String[0]);
            Status status = client.setFavoriteContentList(request, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Builds a BroadcastSelection whose channel carries index as its display number. broadcastUri
     * is set as source only when it is non-empty, so a null or empty value leaves source unset.
     */
    public void playBroadcast(String index, String broadcastUri, final ClientListener callback) {
        if (isInitialized() && isOpened()) {
            BroadcastSelection item = new BroadcastSelection();
            app.device.model.ChannelInfo channel = new app.device.model.ChannelInfo();
            channel.dispNum = index;
            item.channel = channel;

            if (!TextUtils.isEmpty(broadcastUri)) {
                item.source = broadcastUri;
            }

            Status status = client.setPlayTvContent(item, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Wraps the path in a UriRef for setPlayContent.
     */
    public void playContent(String path, final ClientListener callback) {
        if (isInitialized() && isOpened()) {
            UriRef request = new UriRef();
            request.uri = path;

            Status status = client.setPlayContent(request, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Passes the visibility list to setTvContentVisibility as an array; an empty list sends an
     * empty array.
     */
    public void updateVisibility(List<VisibilityItem> items, final ClientListener callback) {
        if (isInitialized() && isOpened()) {
            VisibilityItem[] itemArray = items.toArray(new VisibilityItem[0]);
            Status status = client.setTvContentVisibility(itemArray, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Wraps the uri in a UriRef and passes it to the client's deleteContent call.
     */
    public void sendContentUri(String uri, final ClientListener callback) {
        if (isInitialized() && isOpened()) {
            UriRef request = new UriRef();
            request.uri = uri;

            Status status = client.deleteContent(request, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Chooses a loader from the subscribed API versions, trying the newest pair first. The order
     * is count 1.1 with list 1.5, then count 1.1 with list 1.2, then both at 1.0. If none of these
     * match, the callback gets code 15. A closed or uninitialized service posts code 7 before any
     * version is checked. The legacy loader is not given the title.
     */
    public void loadContentList(final ContentRequest request, final ContentListCallback callback) {
        if (!isInitialized() || !isOpened()) {
            postError(7, callback);
            return;
        }

        if (isSubscribed("getContentCount", "1.1")
         && isSubscribed("getContentList", "1.5")) {
            loadContentListV15(request.contentId, request.folderId, request.title, callback);
        }
        else if (isSubscribed("getContentCount", "1.1")
              && isSubscribed("getContentList", "1.2")) {
            loadContentListV12(request.contentId, request.folderId, request.title, callback);
        }
        else if (isSubscribed("getContentCount", "1.0")
              && isSubscribed("getContentList", "1.0")) {
            loadContentListLegacy(request.contentId, request.folderId, callback);
        }
        else {
            postError(15, callback);
        }
    }

    /**
     * Runs on a new thread. It gets the total from queryItemInfo, fetches pages of PAGE_SIZE with
     * queryItemPage and turns each ProgramItem into a ChannelInfo titled with contentId. Each
     * page, and finally the whole list, is posted to the handler. A ScalarSyncException from any
     * query ends the loop and is posted as an error. Pages already posted stay delivered, and
     * onAllContentLoaded is not called.
     */
    public final void loadContentListLegacy(final String contentId, final String folderId, final ContentListCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    CountResult countResult = queryItemInfo(folderId, contentId);
                    int totalCount = countResult.count;

                    // The page count is the ceiling of total over PAGE_SIZE. A total of 120 gives
                    // 2 full pages plus 1 for the remainder, fetched at startIndex 0, 50 and 100.
                    // A total of 0 gives no pages, so only an empty full list is posted.
                    int pageCount = totalCount / PAGE_SIZE;
                    if (totalCount % PAGE_SIZE > 0) {
                        pageCount++;
                    }

                    List<ChannelInfo> all = new ArrayList<>();
                    int startIndex = 0;
                    while (pageCount-- > 0) {
                        List<ProgramItem> page = queryItemPage(folderId, contentId, startIndex, PAGE_SIZE);
                        // Each page gets a fresh list, which is handed to its posted Runnable and
                        // not changed afterwards, while all keeps growing on this thread.
                        List<ChannelInfo> list = new ArrayList<>();
                        for (ProgramItem ci : page) {
                            ChannelInfo.ChannelInfoBuilder builder = new ChannelInfo.ChannelInfoBuilder(ci);
                            builder.setTitle(contentId);
                            list.add(builder.build());
                        }
                        all.addAll(list);

                        final List<ChannelInfo> finalList = list;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onContentPage(finalList);
                            }
                        });

                        startIndex += PAGE_SIZE;
                    }

                    // The full list is posted after every page Runnable on the same handler, so it
                    // arrives after the last onContentPage.
                    final List<ChannelInfo> returnList = all;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAllContentLoaded(returnList);
                        }
                    });
                } catch (ScalarSyncException e) {
                    postError(e.getErrorCode(), callback);
                }
            }
        }.start();
    }

    /**
     * Pages the same way as loadContentListLegacy, with two differences. The total comes from
     * queryItemDetail, with the title sent as target. Each page comes from queryFilteredItemPage
     * as RecordedItem objects.
     */
    public final void loadContentListV12(final String contentId, final String folderId, final String title,
                                         final ContentListCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    int totalCount;

                    CountInfo countInfo = queryItemDetail(folderId, contentId, title);
                    totalCount = countInfo.count;

                    int pageCount = totalCount / PAGE_SIZE;
                    if (totalCount % PAGE_SIZE > 0) {
                        pageCount++;
                    }

                    List<ChannelInfo> all = new ArrayList<>();
                    int startIndex = 0;
                    while (pageCount-- > 0) {
                        List<RecordedItem> page = queryFilteredItemPage(folderId, contentId, startIndex, PAGE_SIZE, title);
                        List<ChannelInfo> list = new ArrayList<>();
                        for (RecordedItem ci : page) {
                            ChannelInfo.ChannelInfoBuilder builder = new ChannelInfo.ChannelInfoBuilder(ci);
                            builder.setTitle(contentId);
                            list.add(builder.build());
                        }
                        all.addAll(list);

                        final List<ChannelInfo> finalList = list;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onContentPage(finalList);
                            }
                        });

                        startIndex += PAGE_SIZE;
                    }

                    final List<ChannelInfo> returnList = all;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAllContentLoaded(returnList);
                        }
                    });
                } catch (ScalarSyncException e) {
                    postError(e.getErrorCode(), callback);
                }
            }
        }.start();
    }

    /**
     * Pages the same way again, taking the total from queryItemDetail. Pages come from
     * queryContentPage with an optional type array, the title as target, contentId as uri and a
     * single summary filter.
     */
    public final void loadContentListV15(final String contentId, final String folderId, final String title, final ContentListCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    CountInfo countInfo = queryItemDetail(folderId, contentId, title);
                    int totalCount = countInfo.count;

                    // An empty folder id means no type filter.
                    String[] typesForType;
                    // ContentRequest defaults folderId to an empty string, so a request that never
                    // sets it takes this branch.
                    if (TextUtils.isEmpty(folderId)) {
                        typesForType = null;
                    } else {
                        typesForType = new String[] {folderId};
                    }

                    int pageCount = totalCount / PAGE_SIZE;
                    if (totalCount % PAGE_SIZE > 0) {
                        pageCount++;
                    }

                    List<ChannelInfo> all = new ArrayList<>();
                    int startIndex = 0;
                    while (pageCount-- > 0) {
                        List<MediaItem> page = queryContentPage(typesForType, startIndex, PAGE_SIZE, title, contentId, new String[] {"summary"});
                        List<ChannelInfo> list = new ArrayList<>();
                        for (MediaItem ci : page) {
                            ChannelInfo.ChannelInfoBuilder builder = new ChannelInfo.ChannelInfoBuilder(ci);
                            builder.setTitle(contentId);
                            list.add(builder.build());
                        }
                        all.addAll(list);

                        final List<ChannelInfo> finalList = list;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onContentPage(finalList);
                            }
                        });

                        startIndex += PAGE_SIZE;
                    }

                    final List<ChannelInfo> returnList = all;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAllContentLoaded(returnList);
                        }
                    });
                } catch (ScalarSyncException e) {
                    postError(e.getErrorCode(), callback);
                }
            }
        }.start();
    }

    /**
     * Blocking page fetch through getFilteredContentList. It does not check isInitialized or
     * isOpened itself; loadContentList does that check before starting its thread.
     */
    public final List<MediaItem> queryContentPage(String[] types, int startIndex, int count, String target, String uri, String[] filters) throws ScalarSyncException {
        BrowseRequest request = new BrowseRequest();
        request.count = count;
        request.types = types;
        request.startIndex = startIndex;
        request.target = target;
        request.uri = uri;
        request.filters = filters;

        final ValueSync<List<MediaItem>> sync = new ValueSync<>();
        Status status = client.getFilteredContentList(request, new DeviceListListener() {
            @Override
            public void handleStatus(int statusCode, String s) {
                sync.finish(statusCode);
            }

            @Override
            public void onDevicesChanged(MediaItem[] content) {
                // The array view from Arrays.asList is wrapped in an ArrayList so the caller gets
                // a resizable list, not a fixed-size view of the reply array.
                ArrayList<MediaItem> items = new ArrayList<>(Arrays.asList(content));
                sync.setValue(items);
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Blocking item count through getContentCount, sending type as the request type and
     * contentParam as its source. The legacy loader uses it for its total.
     */
    public final CountResult queryItemInfo(String type, String contentParam) throws ScalarSyncException {
        SourceTypeInfo request = new SourceTypeInfo();
        request.type = type;
        request.source = contentParam;

        final ValueSync<CountResult> sync = new ValueSync<>();
        Status status = client.getContentCount(request, new CountListener() {
            @Override
            public void onCountReceived(CountResult countResult) {
                sync.setValue(countResult);
            }

            @Override
            public void handleStatus(int statusCode, String s) {
                sync.finish(statusCode);
            }
        });

        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Blocking count through getTvContentCount, with type, source and target. The 1.2 and 1.5
     * loaders use it for their totals.
     */
    public final CountInfo queryItemDetail(String type, String contentId, String title) throws ScalarSyncException {
        SourceInfo request = new SourceInfo();
        request.type = type;
        request.source = contentId;
        request.target = title;

        final ValueSync<CountInfo> sync = new ValueSync<>();
        Status status = client.getTvContentCount(request, new CountInfoListener() {
            @Override
            public void onCountInfoReceived(CountInfo count) {
                sync.setValue(count);
            }

            @Override
            public void handleStatus(int statusCode, String s) {
                sync.finish(statusCode);
            }
        });

        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Blocking page fetch through getContentList for the legacy loader. startIndex and count
     * select the window, for example 50 and 50 for the second page.
     */
    public final List<ProgramItem> queryItemPage(String type, String contentId, int startIndex, int count) throws ScalarSyncException {
        PagedSourceRequest request = new PagedSourceRequest();
        request.count = count;
        request.type = type;
        request.source = contentId;
        request.startIndex = startIndex;

        final ValueSync<List<ProgramItem>> sync = new ValueSync<>();
        Status status = client.getContentList(request, new ItemsListener() {
            @Override
            public void onItemsReceived(ProgramItem[] items) {
                ArrayList<ProgramItem> item = new ArrayList<>(Arrays.asList(items));
                sync.setValue(item);
            }

            @Override
            public void handleStatus(int statusCode, String s) {
                sync.finish(statusCode);
            }
        });

        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Blocking page fetch through getDetailedContentList, using the recording-model BrowseRequest
     * with contentTitle sent as target; used by the 1.2 loader.
     */
    public final List<RecordedItem> queryFilteredItemPage(String type, String contentId, int startIndex, int count, String contentTitle) throws ScalarSyncException {
        app.recording.model.BrowseRequest request = new app.recording.model.BrowseRequest();
        request.count = count;
        request.browseType = type;
        request.source = contentId;
        request.startIndex = startIndex;
        request.target = contentTitle;

        final ValueSync<List<RecordedItem>> sync = new ValueSync<>();
        Status status = client.getDetailedContentList(request, new ItemListener() {
            @Override
            public void notifyItems(RecordedItem[] items) {
                List<RecordedItem> itemList = new ArrayList<>(Arrays.asList(items));
                sync.setValue(itemList);
            }

            @Override
            public void handleStatus(int statusCode, String s) {
                sync.finish(statusCode);
            }
        });

        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Receives a loader's results on the handler. onContentPage is called once per fetched page,
     * then onAllContentLoaded once with every item. A failure instead posts its code to onError.
     */
    public interface ContentListCallback extends ServiceImplBase.ErrorListener {
        void onContentPage(List<ChannelInfo> chunk);

        void onAllContentLoaded(List<ChannelInfo> all);

        @Override
        void onError(int errorCode);
    }

    /**
     * Input to loadContentList; every field starts as an empty string rather than null.
     */
    public static class ContentRequest {
        public String contentId = "";
        public String folderId = "";
        public String title = "";
    }

    /**
     * Returns an Observable that does its work on subscribe. It fetches one item from startIndex
     * 0, with no types, target or filters, and emits it as a ChannelInfo titled with the item's
     * source. A null or empty result becomes an error with code 41001, and a failed query passes
     * its ScalarSyncException to onError. The query blocks whichever thread the subscription runs
     * on.
     */
    public Observable<ChannelInfo> fetchFirstItem(@NonNull final String contentId) {
       return Observable.create(new Observable.OnSubscribe<ChannelInfo>() {
            @Override
            public void call(Subscriber<? super ChannelInfo> subscriber) {
                try {
                    List<MediaItem> items = queryContentPage(null, 0, 1, null, contentId, null);
                    if (items == null || items.size() == 0) {
                        subscriber.onError(new ScalarSyncException(41001));
                        return;
                    }

                    ChannelInfo.ChannelInfoBuilder builder = new ChannelInfo.ChannelInfoBuilder(items.get(0));
                    builder.setTitle(items.get(0).source);

                    subscriber.onNext(builder.build());
                    subscriber.onCompleted();
                } catch (ScalarSyncException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
