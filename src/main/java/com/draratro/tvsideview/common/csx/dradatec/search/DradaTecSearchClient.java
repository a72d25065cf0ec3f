/*
 * Runs TV and video metadata searches off the calling thread and reports each outcome back through
 * a Handler. search turns a query and category into a SearchRequest and adapts the callback, while
 * searchAsync submits a cancellable task to the shared thread pool, records it in pendingTasks and
 * returns its id. The task takes the TV path when the request carries an age-rating filter: it
 * builds SearchCriteria, runs the airing search, converts the airings, drops duplicates and fills
 * channel data from the local channel cache. Otherwise it takes the video path, which fills a URL
 * template and fetches works. Failures are not thrown to the caller; they leave a null list and an
 * error code in the single Response shared by every task.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.SortType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecClientId;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUrlApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import util.threads.CancellableTask;
import util.threads.ThreadPoolManager;

/**
 * A proxy client of DradaTec
 */
public class DradaTecSearchClient {
    public static final String TAG = "DradaTecSearchClient";

    /**
     * Shared by all searches on this client. Each task resets it to OK before searching and a
     * failing step overwrites the code, so with overlapping tasks the last write wins.
     */
    public final Response response;

    public final Context context;

    /**
     * Each constant's id is the category name written into the request; toString returns that id,
     * and getValueById maps an unmatched or null id to UNKNOWN.
     */
    public enum ServiceType {
        TV("tv"),
        GNVIDEO("gnvideo"),
        GNMUSIC("gnmusic"),
        QRIOCITY_VIDEO("qriocity_video"),
        QRIOCITY_MUSIC("qriocity_music"),
        NETFLIX("netflix"),
        YOUTUBE("youtube"),
        UNKNOWN("unknown"),
        ;

        private String id;

        private ServiceType(String id) {
            this.id = id;
        }

        public static ServiceType getValueById(String id) {
            for (ServiceType element : ServiceType.values()) {
                if (element.id.equals(id)) {
                    return element;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return this.id;
        }
    }

    /**
     * Integer codes carried in Message.what; the handler in searchAsync only tests for CANCEL and
     * treats every other code as a result.
     */
    public static enum ReturnType {
        SUCCESS(0),
        CANCEL(1),
        ERROR(2),
        ;

        private int mIntValue;

        ReturnType(int intValue) {
            this.mIntValue = intValue;
        }

        public int toInt() {
            return this.mIntValue;
        }
    }

    public interface SearchResultListener {
        public void onResult(SearchResultList result);

        public void onCancelNotify();
    }

    public interface SearchCallback {
        void onResult(List<BaseSearchItem> result);

        void onCancel();
    }

    /**
     * Keyed by the id the thread pool returns. searchAsync adds an entry after submitting a task,
     * and the handler removes it once that task's message is delivered; the concurrent map lets
     * callers on other threads query it while the handler thread removes entries.
     */
    public final Map<Integer, CancellableTask> pendingTasks = new ConcurrentHashMap<Integer, CancellableTask>();

    public DradaTecSearchClient(Context context) {
        this.context = context;
        this.response = new Response();
    }

    public Response getResponse() {
        return this.response;
    }

    /**
     * Searches the given category and reports the result to the callback.
     */
    public int search(final String q, final ServiceType category, int offset, int limit, final SearchCallback callback) {
        // Offset and limit go into the request as its start index and episode count. GNMUSIC gets
        // both the album sub-category and the artist area below, while QRIOCITY_MUSIC gets only
        // the artist area.
        final SearchRequest r = new SearchRequest(q);
        r.setCategoryName(category.toString());
        r.setStartIndex(offset);
        r.setEpisodeCount(limit);

        if (category.equals(ServiceType.GNMUSIC)) {
            r.setSubCategory("album");
        }

        if (category.equals(ServiceType.GNMUSIC) || category.equals(ServiceType.QRIOCITY_MUSIC)) {
            r.setArea("artist");
        }

        return this.searchAsync(r, new SearchResultListener() {
            @Override
            public void onResult(SearchResultList result) {
                // When no callback was given, results and cancellations are dropped.
                if (callback != null && result != null) {
                    callback.onResult(result.getItems());
                }
            }

            @Override
            public void onCancelNotify() {
                if (callback == null) {
                    return;
                }
                callback.onCancel();
            }
        });
    }

    public int searchAsync(final SearchRequest r, final SearchResultListener listener) {
        // A Handler built without a Looper binds to the calling thread's looper, so searchAsync
        // must be called on a thread that has one, and the listener runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ReturnType.CANCEL.toInt()) {
                    listener.onCancelNotify();
                } else {
                    listener.onResult((SearchResultList) msg.obj);
                }

                // arg1 carries the finishing task's id; the entry is removed only after the
                // listener returns, for both results and cancellations.
                DradaTecSearchClient.this.pendingTasks.remove(msg.arg1);
            }
        };

        CancellableTask task = new CancellableTask() {
            @Override
            public void run() {
                List<? extends BaseSearchItem> result = null;

                Message m = Message.obtain();
                // The response tells the caller how this search ended (SearchHandler reads it).
                DradaTecSearchClient.this.response.setErrorCode(Response.ResultCode.OK);
                // A non-null filter selects the TV airing search, followed by duplicate removal
                // and channel filling. Otherwise the video search runs. A failed search leaves
                // result null and its error code in the response, and it is wrapped anyway.
                if (r.ageRating != null) {
                    result = DradaTecSearchClient.this.searchTv(r);
                    // Deduplication runs before channel filling, so the key uses the channel name
                    // from the converted airing rather than the name from the local channel cache.
                    DradaTecSearchClient.this.removeDuplicateAirings(result);
                    DradaTecSearchClient.this.fillChannelInfo(result);
                } else {
                    result = DradaTecSearchClient.this.searchVideo(r);
                }

                m.obj = new SearchResultList((List<BaseSearchItem>) result);
                m.arg1 = this.getId();
                // Cancellation is checked only after the search has finished. A cancelled task
                // therefore still performs its request and still posts a message, which then
                // triggers onCancelNotify instead of onResult.
                if (this.isCancelled()) {
                    m.what = ReturnType.CANCEL.toInt();
                } else {
                    m.what = ReturnType.SUCCESS.toInt();
                }

                handler.sendMessage(m);
            }
        };

        // When this runs on the handler's looper thread, the put completes before the handler can
        // process the task's message, so the later remove finds the entry.
        int taskId = ThreadPoolManager.getInstance().submit(task);
        this.pendingTasks.put(taskId, task);
        return taskId;
    }

    /**
     * The query becomes the title and the filter the only tag. Any DradaTecException, including
     * the one for an empty query, yields null instead of propagating.
     */
    public final List<? extends BaseSearchItem> searchTv(final SearchRequest r) {
        SearchCriteria c = new SearchCriteria();
        c.setTitle(r.queryText);
        c.setTags(new ArrayList<String>() {
            // request filters
            private static final long serialVersionUID = -7319687142457934128L;
            {
                add(r.ageRating);
            }
        });
        // Limit the number of search results.
        c.setLimitType(LimitType.FIFTY);
        try {
            List<SearchTvInfoResult> result = queryTvAirings(c);
            if (result == null) {
                return null;
            }

            // This count replaces the server total that fromResultArray stored: if the server
            // reports 120 matches and returns 37 airings, each item ends with 37.
            int totalResults = result.size();
            // Every item carries the number of search results.
            for (BaseSearchItem item : result) {
                item.setTotalResults(totalResults);
            }

            return result;
        } catch (DradaTecException e) {
            response.setErrorCode(e.getErrorCode());
            return null;
        }
    }

    /**
     * Uses the request's format as the URL template, together with its query text. Any
     * DradaTecException, including the one for an empty template or query, yields null with its
     * code stored in the response.
     */
    public final List<? extends BaseSearchItem> searchVideo(final SearchRequest r) {
        try {
            // r.format is used as the URL template whose {text} placeholder receives the query.
            List<SearchVideoInfoResult> result = queryVideoWorks(r.format, r.queryText);
            if (result == null) {
                return null;
            }

            int totalResults = result.size();
            // Every item carries the requested category and the number of search results.
            for (BaseSearchItem item : result) {
                item.setService(r.category);
                item.setTotalResults(totalResults);
            }

            return result;
        } catch (DradaTecException e) {
            response.setErrorCode(e.getErrorCode());
            return null;
        }
    }

    /**
     * Looks up the pending task and returns the result of calling cancel on it, so calling this
     * requests cancellation. It returns false when the id is unknown or the handler has already
     * removed the entry after delivery.
     */
    public boolean isTaskRunning(int taskId) {
        CancellableTask task = this.pendingTasks.get(taskId);

        return (task != null && task.cancel());
    }

    // Removes TV results that share id, channel and start time.
    public final void removeDuplicateAirings(List<? extends BaseSearchItem> result) {
        if (result == null) {
            return;
        }

        List<BaseSearchItem> duplicateList = new ArrayList<BaseSearchItem>();
        Set<List<String>> idAndChannelNameSet = new HashSet<List<String>>();
        // The first item with a given key is kept and later ones are collected for removal. Items
        // that are not TV results, or that lack the id, channel name, channel id or start date,
        // are never compared and always stay. For two airings with id p1, channel name X, channel
        // id c1 and start 1000 ms, the second is removed.
        for (BaseSearchItem baseSearchItem : result) {
            if (!baseSearchItem.getSearchResultType().equals(BaseSearchItem.SearchResultType.TV)) {
                continue;
            }

            String id = baseSearchItem.getId();
            if (id == null) {
                continue;
            }

            AiringSearchResult airing = ((SearchTvInfoResult) baseSearchItem).getAiring();
            if (airing == null) {
                continue;
            }

            String channelName = airing.getChannelName();
            if (channelName == null) {
                continue;
            }

            String channelId = airing.getChannelId();
            if (channelId == null) {
                continue;
            }

            if (airing.getStartDate() == null) {
                continue;
            }

            // Add id + channel name + channel id + startTime all together for search result item to guarantee it's unique.
            if (!idAndChannelNameSet.add(Arrays.asList(id, channelName, channelId, String.valueOf(airing.getStartDate().getTime())))) {
                duplicateList.add(baseSearchItem);
            }
        }
        // The list must support removal; on the TV path it is the ArrayList built by
        // fromResultArray.
        result.removeAll(duplicateList);
    }

    /**
     * Resolves each TV airing's channel id against the cached channel list, scanning linearly and
     * stopping at the first match. On a match it overwrites the channel name, sets the logo URL
     * from the channel's signal value and, when a start date exists, rewrites the start time in
     * the CSX date format. Airings with no matching channel keep their values.
     */
    public final void fillChannelInfo(final List<? extends BaseSearchItem> result) {
        if (result == null) {
            return;
        }

        // Get channel cache.
        EpgChannelCache channelCache = new EpgChannelCache(context);
        List<EpgChannel> epgChannels = channelCache.getEpgChannelList();

        for (BaseSearchItem baseSearchItem : result) {
            if (!baseSearchItem.getSearchResultType().equals(BaseSearchItem.SearchResultType.TV)) {
                continue;
            }

            SearchTvInfoResult searchTvInfoResult = (SearchTvInfoResult) baseSearchItem;

            if (searchTvInfoResult.getAiring() == null) {
                continue;
            }

            String channelId = searchTvInfoResult.getAiring().getChannelId();

            if (channelId == null) {
                continue;
            }

            for (EpgChannel epgChannel : epgChannels) {
                if (channelId.equals(epgChannel.getChannelId())) {
                    // Fill in channel name.
                    searchTvInfoResult.getAiring().setChannelName(epgChannel.getDisplayName());
                    // Fill in channel signal.
                    searchTvInfoResult.getAiring().setLogoUrl(epgChannel.getSignal());
                    // Fill in the start date time.
                    if (searchTvInfoResult.getAiring().getStartDate() != null) {
                        searchTvInfoResult.getAiring().setStartTime(DateTimeUtils.convertToCsxDateFormat(searchTvInfoResult.getAiring().getStartDate().getTime()));
                    }
                    break;
                }
            }
        }
    }

    /**
     * fromResultArray returns an empty list, never null, when the airing array is null.
     */
    public final List<SearchTvInfoResult> queryTvAirings(SearchCriteria criteria) throws DradaTecException {
        return SearchTvInfoResult.SearchTvInfoResultFactory.fromResultArray(this.requestTvAirings(criteria));
    }

    /**
     * The cast assumes the URL request returned works; the factory turns them into video results.
     */
    public final List<SearchVideoInfoResult> queryVideoWorks(String template, String query) throws DradaTecException {
        return SearchVideoInfoResult.SearchVideoInfoFactory.fromWorkResults((ResultArray<Work>) this.requestVideoWorks(template, query));
    }

    /**
     * Throws InvalidParameter for a null criteria, an empty title, or criteria with neither
     * content ids nor tags. The window starts at the beginning of the current day, and the fixed
     * string is passed as the duration. Criteria fields map to request fields by position: content
     * ids to channels, tags to channel list ids, limit type to max, region to time range and
     * language to channel seed. As a result, the age-rating tag from searchTv travels as the
     * channel list ids.
     */
    public final ResultArray<Airing> requestTvAirings(SearchCriteria criteria) throws DradaTecException {

        // Check if criteria empty
        if (criteria == null
                || TextUtils.isEmpty(criteria.getTitle())
                || (criteria.getContentIds() == null && criteria.getTags() == null)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        String start = DradaTecUtils.getDayStartTimeString();
        String end = "691200";

        return (ResultArray) new AiringSearchRequest(
                criteria.getTitle(),
                criteria.getContentIds(),
                criteria.getTags(),
                start,
                end,
                criteria.getOffset(),
                criteria.getLimitType(),
                criteria.getRegion(),
                criteria.getSortType(),
                criteria.getGenre(),
                criteria.getLanguage()).execute();
    }

    /**
     * Throws InvalidParameter for an empty template or query. The query is URL-encoded as UTF-8,
     * so spaces become plus signs, and it replaces every {text} in the template: query "a b" with
     * template "q={text}&n=5" gives "q=a+b&n=5". The client parameter is then appended and a GET
     * request is sent.
     */
    public final ResultArray<? extends Content> requestVideoWorks(String template, String query) throws DradaTecException {
        if (TextUtils.isEmpty(template) || TextUtils.isEmpty(query)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        String encodedQuery;
        try {
            encodedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        String url = template.replace("{text}", encodedQuery);
        url = DradaTecClientId.addClientParam(url);

        return new DradaTecUrlApi<ResultArray>(DradaTecApi.HttpMethod.GET, url, null, new ResultArray[0]).execute();
    }

    /**
     * One airing search of the TV search service (airing_search). The arguments are passed in the
     * service's parameter order: text, channels, channel list ids, start time, duration, offset, max,
     * time range, sort, genre and channel seed.
     */
    public static class AiringSearchRequest extends DradaTecApi<ResultArray<Airing>> {
        public final String text;
        public final String channels;
        public final String channelListIds;
        public final String startTime;
        public final String duration;
        public final Integer offset;
        public final LimitType max;
        public final String timeRange;
        public final SortType sort;
        public final String genre;
        public final String channelSeed;

        public AiringSearchRequest(String text, String channels, String channelListIds, String startTime, String duration,
                                   Integer offset, LimitType max, String timeRange, SortType sort, String genre, String channelSeed) {
            this.text = text;
            this.channels = channels;
            this.channelListIds = channelListIds;
            this.startTime = startTime;
            this.duration = duration;
            this.offset = offset;
            this.max = max;
            this.timeRange = timeRange;
            this.sort = sort;
            this.genre = genre;
            this.channelSeed = channelSeed;
        }

        @Override
        public ResultArray<Airing> doRequest() {
            // Forwards each field unchanged, in the constructor's order, to the accessor's TV
            // search service.
            return getAccessor().getTvSearchService().airingSearch(text, channels, channelListIds, startTime, duration, offset, max,
                    timeRange, sort, genre, channelSeed);
        }
    }
}
