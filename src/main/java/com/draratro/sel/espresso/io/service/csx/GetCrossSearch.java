/*
 * Runs a keyword search against one search service and turns each result item into a Message.
 * get() merges the cached keyword services from CsxCommon with the services read from the bundled
 * file, picks the entry whose type matches the requested CssServiceType, and posts the
 * SearchManager call to the worker thread handler. Without a listener, get() blocks on a one-count
 * latch until a callback has converted the first batch, then returns the shared list. With a
 * listener, get() returns at once and every batch is reported through onNotify. The latch, result
 * list and keyword are instance fields reset on each call, so overlapping get() calls on one
 * instance share them.
 */
package com.draratro.sel.espresso.io.service.csx;

import app.search.SearchEntry;
import app.search.SearchManager;
import app.search.SearchQuery;
import app.search.SearchService;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.common.csx.dradatec.search.AiringSearchResult;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchTvInfoResult;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchVideoInfoResult;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.util.DayPartCalendar;
import com.draratro.txp.csx.dradatec.Categories;
import com.draratro.txp.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class GetCrossSearch {
    private final String TAG = GetCrossSearch.class.getSimpleName();

    /**
     * Replaced by each get() and counted down by the callback; only blocking mode waits on it.
     */
    private CountDownLatch doneSignal = null;
    /**
     * Accumulates the Messages of the current search and is handed to the listener or returned by
     * get().
     */
    private List<Message> result = null;
    private GetCrossSearchListener mListener = null;
    private String mKeyword = null;

    public interface GetCrossSearchListener {
        void onNotify(String word, List<Message> result);
    }

    public GetCrossSearch setListener(GetCrossSearchListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Returns null when the merged list is empty, when no entry has the requested type, or when
     * there is no worker handler. maxResults goes into the SearchQuery with offset 0, and
     * preparedStartTime goes straight to SearchManager.search.
     */
    public List<Message> get(Context context, final String keyword, DayPartCalendar preparedStartTime, CssServiceType cssServiceType, final int maxResults) {
        cssServiceType.name();
        final ServiceList serviceList = new ServiceList();
        serviceList.addAll(CsxCommon.serviceList(context));
        ServiceListGetter serviceListGetter = new ServiceListGetter(context);
        serviceList.addAll(serviceListGetter.getServiceListFromFile());
        // These early returns happen before the latch and result are reset, so the fields keep
        // whatever the previous search left.
        if (serviceList.isEmpty()) return null;

        if (serviceList.findItemByType(cssServiceType) == null) {
            cssServiceType.name();
            return null;
        }
        // The matching entry's uri is the service id passed to search, while the whole merged list
        // is given to SearchManager.
        final String serviceId = serviceList.findItemByType(cssServiceType).getUri();
        doneSignal = new CountDownLatch(1);
        result = null;
        mKeyword = keyword;

        for (SearchEntry item : serviceList) {
            item.getLabel();
        }

        // With no worker handler, nothing is posted and the freshly nulled result is returned
        // without waiting, even when no listener is set.
        Handler handler = TVSEspressoService.getWorkerTheadHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchManager manager = new SearchManager(serviceList);
                    SearchQuery query = new SearchQuery(keyword, null, null, maxResults);
                    query.setOffset(0);
                    manager.search(context, query, preparedStartTime, serviceId, mOssNotifier);


                }
            });
            // await has no timeout, so get() stays blocked until onCancel or onNotify counts down.
            // It must therefore not run on the worker handler's own thread, where the posted
            // search could never start.
            if (mListener == null) {
                try {
                    // InterruptedException
                    doneSignal.await();
                } catch (InterruptedException e) {
                    //意味なし
                }
            }
        }
        return result;
    }

    /**
     * Both callbacks create the result list if it is missing, so once either has run the list
     * handed out is never null.
     */
    private final SearchService.SearchCallback mOssNotifier = new SearchService.SearchCallback() {
        @Override
        public void onCancel() {
            // A cancel reports an empty list, or the items gathered so far, and releases a waiting
            // get().
            if (result == null) result = new ArrayList<>();
            if (mListener != null) {

                mListener.onNotify(mKeyword, result);
            } else {
                doneSignal.countDown();
            }
        }

        @Override
        public void onNotify(SearchResultCode searchResultCode, List<SearchResultItem> list, String pagingKey) {
        // In blocking mode the caller already holds result once released, so later items are dropped.
        if (mListener == null && doneSignal.getCount() == 0) return;
        if (result == null) result = new ArrayList<Message>();
        // A null list ends the search with no new items. The listener gets the current list, and
        // the latch is counted down in either mode.
        if (list == null) {
            if (mListener != null) {
                mListener.onNotify(mKeyword, result);
            }
            doneSignal.countDown();
            return;
        }

        StringUtils.values(searchResultCode, pagingKey);

        for (SearchResultItem item : list) {
            // Id fallback: the build's SearchResultItem carries no id of its own, so the supplier
            // id for Video results; else the BaseSearchItem id. It stays null when the payload is
            // not a BaseSearchItem.
            String keyword = null;
            if (keyword == null) {
                if (item.getTag() != null) {
                    if (item.getTag() instanceof BaseSearchItem) {
                        BaseSearchItem i = (BaseSearchItem) item.getTag();
                        switch (i.getSearchResultType()) {
                            case Video:
                                keyword = ((SearchVideoInfoResult) i).getSupplierId();
                                break;
                            default:
                                keyword = i.getId();
                                break;
                        }
                    }
                }
            }

            StringUtils.values(item.getLabel(), item.getDescription(), keyword, item.getNote());
            // Generic fields come from the SearchResultItem first; the type branches below may
            // overwrite id, title and description.
            Message aMessage = new Message();
            aMessage.setId(keyword);
            aMessage.setThumbnail(item.getNote());
            aMessage.setTitle(item.getLabel());
            aMessage.setDescription(item.getDescription());

            CssServiceType cssServiceType = item.getServiceType();
            switch (cssServiceType) {
                // Broadcast results must carry a SearchTvInfoResult tag, since the cast throws
                // ClassCastException for any other payload.
                case TV_PROGRAM:
                    aMessage.setGroup("broadcast");
                    aMessage.setProvider("csx");
                    SearchTvInfoResult tv = (SearchTvInfoResult) item.getTag();
                    // When an airing exists, its clip id replaces the tag-derived id; the program
                    // id is kept separately.
                    if (tv.getAiring() != null) aMessage.setId(tv.getAiring().getClipId());
                    aMessage.setProgramId(tv.getId());
                    aMessage.setTitle(tv.getTitle());
                    aMessage.setDescription(tv.getSubTitle());
                    AiringSearchResult airing = tv.getAiring();
                    if (airing != null) {
                        aMessage.setLink(airing.getChannelId());
                        aMessage.setSignal(airing.getLogoUrl());
                        aMessage.setChannelName(airing.getChannelName());
                        // The airing duration is multiplied by 1000 and stored as the unit added
                        // to the millisecond start below, e.g. 1800 becomes 1800000.
                        aMessage.setDuration(airing.getDuration() * 1000);

                        // A start of 0 or less leaves start and end unset. Otherwise the end is
                        // start plus duration, e.g. 1000000 + 1800000 = 2800000.
                        long startTime = airing.getStartDate().getTime();
                        if (startTime > 0) {
                            aMessage.setStartTime(startTime);
                            aMessage.setEndTime(startTime + aMessage.getDuration());
                        }
                        // A missing channel id or name becomes an empty string, so those parts of
                        // the unique id are blank rather than "null".
                        String channelId = "";
                        if (airing.getChannelId() != null) {
                            channelId = String.valueOf(airing.getChannelId());
                        }
                        aMessage.setChannelId(channelId);
                        String channelName = "";
                        if (airing.getChannelName() != null) {
                            channelName = airing.getChannelName();
                        }
                        // Joins program id, channel id, channel name and start with underscores,
                        // e.g. p1_7_News_1000000. The raw start is used even when it was not
                        // positive.
                        aMessage.setUniqueId(tv.getId() + "_" + channelId + "_" + channelName + "_" + startTime);

                    }
                    if (TextUtils.isEmpty(aMessage.getDescription())) {
                        tv.getSubTitle();
                        aMessage.setDescription(tv.getSubTitle());
                    }

                    // Only the first category sets the genre, from its main and sub category id
                    // strings. A null or empty array leaves the genre unset, while the full array
                    // is still stored.
                    Categories[] categories = tv.getCategories();
                    aMessage.setCategories(tv.getCategories());
                    if (categories != null && categories.length > 0) {
                        Categories c = categories[0];
                        c.getMainCategory().getId();
                        c.getSubCategory().getId();
                        aMessage.setGenre(c.getMainCategory().getIdStr(), c.getSubCategory().getIdStr());
                    }
                    break;
                // Recording results must carry a RecContentInfo tag; the title comes from it,
                // replacing the item label.
                case REC_TITLE:
                    aMessage.setGroup("recordings");
                    aMessage.setProvider("csx");
                    RecContentInfo contentInfo = (RecContentInfo) item.getTag();
                    aMessage.setTitle(contentInfo.getTitle());
                    aMessage.setLink(contentInfo.getSourceUrl());
                    aMessage.setChannelName(contentInfo.getChannelName());
                    // A null channel id becomes an empty string, both in the message and in the
                    // unique id below.
                    String channelId = contentInfo.getChannelId() == null ? "" : String.valueOf(contentInfo.getChannelId());
                    aMessage.setChannelId(channelId);
                    // Recordings are keyed by source, channel, recording index and content id
                    // rather than by start time (the build's RecContentInfo is held by source and
                    // content number, not by device; its content number is the index the
                    // recording detail opens, its title the id).
                    aMessage.setUniqueId(contentInfo.getContentType() + "_" + channelId + "_" + contentInfo.getContentNumber() + "_" + contentInfo.getTitle());
                    // Seconds multiplied by 1000, matching the unit of the broadcast durations
                    // above.
                    aMessage.setDuration(contentInfo.getDurationSec() * 1000);
                    // The start string is read as local time in the default time zone. A
                    // non-positive result leaves start and end unset (the build's RecContentInfo
                    // holds no start string: unset).
                    long startTime = DateUtils.toEpochTime(null, "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getDefault());
                    if (startTime > 0) {
                        aMessage.setStartTime(startTime);
                        aMessage.setEndTime(startTime + aMessage.getDuration());
                    }
                    // The trends_* extras are stored as strings. Flags are "1" or "0", and
                    // trends_is_new is the recording's new flag (the inverse of watched).
                    aMessage.putString("trends_rec_index", String.valueOf(contentInfo.getContentNumber()));
                    /*
                    1：新着
                    0：新着以外
                     */
                    aMessage.putString("trends_is_new", contentInfo.isXsrsFlagged() ? "1" : "0");
                    /* 1：プロテクト
                       0：非プロテクト
                     */
                    aMessage.putString("trends_is_protected", contentInfo.isProtectedContent() ? "1" : "0");

                    /*
                    自動で収集に値の記載があれば1、なければ0
                     */
                    //    recPickUpMethod (PickUpMethod)：録画番組取得方式 (the build's RecContentInfo: its recording type, RANDOM_RECORDING for "1100")
                    aMessage.putString("trends_auto_internal", contentInfo.getRecordingType() == RecContentInfo.RecordingType.RANDOM_RECORDING ? "1" : "0");
                    break;
                // Video results keep the generic title and description, with the supplier id as
                // their id. The deep link is serialized into the link field and the score is
                // stored as the view count extra.
                case YOUTUBE:
                    aMessage.setGroup("youtube");
                    aMessage.setProvider("youtube");
                    SearchVideoInfoResult youtube = (SearchVideoInfoResult) item.getTag();
                    aMessage.setLink(ObjectSerializer.serialize(item.getDeepLink()));
                    aMessage.putString("trends_view_count", String.valueOf(youtube.getScoreLong()));
                    aMessage.setDuration(youtube.getDuration() * 1000);
                    break;
                // Any other service type keeps only the generic fields and is still added to the
                // result.
                default:
                    cssServiceType.toString();
                    break;
            }
            // Items are appended to the shared list, so batches of the same search accumulate
            // across callbacks.
            result.add(aMessage);
        }

        // The listener receives the whole accumulated list after every batch. In blocking mode,
        // the first completed batch releases get().
        if (mListener != null) {
            mListener.onNotify(mKeyword, result);
        } else {
            doneSignal.countDown();
        }
    }
    };
}
