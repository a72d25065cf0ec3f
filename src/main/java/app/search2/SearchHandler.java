/*
 * Service ids are first registered with register(), which marks them as allowed and, for
 * ServiceAction2 entries, keeps filter and format data. search() rejects unregistered ids and
 * empty keywords, and it lazily creates one DradaTecSearchClient that every service id shares. It
 * then builds a SearchRequest whose shape depends on whether the id's authority maps to the TV
 * service type, and sends it asynchronously. The listener converts the client's response code and
 * result items and reports them through the caller's callback. The returned request id is kept per
 * service id for the cancel methods, and startDetail() routes a chosen result to a program, video
 * or external detail screen.
 */
package app.search2;

import app.dradatec.ServiceAction2;
import app.search.SearchEntry;
import app.search.SearchQuery;
import app.search.SearchService;
import app.support.EpgPrefs;
import detail.DetailActionLogger;
import detail.DetailNavigator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.Link;
import com.draratro.csx.meta.entity.SortType;
import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.csx.meta.entity.common.action.SearchAction;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.entity.video.WorkDetail;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.DradaTecSearchClient;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchTvInfoResult;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchVideoInfoResult;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchRequest;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchResultList;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.util.DayPartCalendar;
import com.draratro.txp.csx.dradatec.Categories;
import com.draratro.txp.csx.dradatec.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Runs keyword searches through DradaTecSearchClient for service ids registered with register().
 * It also opens a chosen result in the matching detail screen.
 */
public class SearchHandler implements SearchService {

    public static final String DEFAULT_KEY = "a";
    /**
     * Passed to setSeason in buildSortedRequest when a region code is present.
     */
    public static final int DEFAULT_LIMIT = 691200;
    /**
     * Sentinel returned by executeRequest when no request could be sent; isValidId tests against
     * it.
     */
    public static final int INVALID_ID = -1;
    /**
     * Set on every accepted search() call and read by toSearchResults, so results are built with
     * the context of the latest search.
     */
    public Context context;
    /**
     * Keyed by service id. register() fills it only for ServiceAction2 entries, and buildRequest
     * reads it for paired-device filters and a format url.
     */
    public final Map<String, ServiceAction2> extras = new HashMap();
    /**
     * Service ids accepted by search(); an id not added through register() gets
     * ApplicationException at once. Because it is a set, registering twice has no extra effect.
     */
    public final Set<String> pendingKeys = new HashSet();
    /**
     * Latest request id per service id; a new search for the same id replaces the old entry.
     * cancel() and release() clear it, while cancel(key) leaves its entry in place.
     */
    public final Map<String, Integer> requestIds = new HashMap();
    /**
     * Created on the first accepted search() and reused afterwards. It is null before that, which
     * both cancel methods check.
     */
    public DradaTecSearchClient searchClient;

    @Override
    public void cancel(String key) {
        // Nothing happens before the first search has created the client, or when no request id
        // was stored for this key.
        if (this.searchClient != null && this.requestIds != null) {
            Integer num = this.requestIds.get(key);
            if (num != null) {
                this.searchClient.isTaskRunning(num);
            }
        }
    }

    @Override
    public void cancel() {
        if (this.searchClient != null && this.requestIds != null) {
            // Every stored id is passed to the client, then the map is emptied so later lookups
            // find nothing.
            Collection<Integer> values = this.requestIds.values();
            if (values != null) {
                for (Integer num : values) {
                    this.searchClient.isTaskRunning(num);
                }
            }
            this.requestIds.clear();
        }
    }

    @Override
    public void startDetail(Context context, Object obj) {
        // obj must be a BaseSearchItem or the cast throws ClassCastException. A null obj, or an
        // item that is neither a TV nor a video result, is ignored.
        if (context != null) {
            BaseSearchItem baseSearchItem = (BaseSearchItem) obj;
            if (baseSearchItem != null) {
                if (baseSearchItem instanceof SearchTvInfoResult) {
                    openTvDetail(context, (SearchTvInfoResult) baseSearchItem);
                } else if (baseSearchItem instanceof SearchVideoInfoResult) {
                    SearchVideoInfoResult searchVideoInfoResult = (SearchVideoInfoResult) baseSearchItem;
                    String actionDetailUrl = searchVideoInfoResult.getActionDetailUrl();
                    Work work = searchVideoInfoResult.getWork();
                    WorkDetail workDetail = work != null ? work.detail : null;
                    // A video result with neither an action detail url nor a work detail goes to
                    // the external detail activity; if either is present, openVideoDetail is used,
                    // which still does nothing when the work is null. Example: url "" and work
                    // null lead to launchDetailIntent.
                    if (TextUtils.isEmpty(actionDetailUrl) && workDetail == null) {
                        launchDetailIntent(context, baseSearchItem);
                    } else {
                        openVideoDetail(context, baseSearchItem);
                    }
                }
            }
        }
    }

    @Override
    public void search(Context context, String serviceId, DayPartCalendar dayPartCalendar, SearchQuery searchQuery, SearchService.SearchCallback callback) {
        // The check order matters: unregistered ids, a null query and an empty keyword are
        // reported as ApplicationException before any client is created or context stored.
        if (!isPending(serviceId) || isInvalidParams(searchQuery)) {
            callback.onNotify(SearchResultCode.ApplicationException, null, serviceId);
            return;
        }
        if (this.searchClient == null) {
            this.searchClient = new DradaTecSearchClient(context);
        }
        this.context = context;
        // For TV ids this channel hash is later passed on as the regionCode of buildSortedRequest.
        String channelsHashId = EpgPrefs.getChannelsHashId(context);
        String keyword = searchQuery.getKeyword();
        // TV searches need the channel hash; without it an empty result is reported
        if (getServiceType(serviceId) != DradaTecSearchClient.ServiceType.TV || channelsHashId != null) {
            // A valid request id is remembered under serviceId. On INVALID_ID, executeRequest has
            // already notified the callback, so nothing more is done here.
            int id = sendSearch(serviceId, keyword, searchQuery, channelsHashId, callback);
            if (isValidId(id)) {
                this.requestIds.put(serviceId, Integer.valueOf(id));
                return;
            }
            return;
        }
        callback.onNotify(SearchResultCode.OK, new ArrayList<>(), serviceId);
    }

    @Override
    public void release() {
        // Only forgets request ids; pendingKeys, extras and the client remain, so search() keeps
        // working afterwards.
        if (this.requestIds != null) {
            this.requestIds.clear();
        }
    }

    public void register(String keyword, SearchEntry searchEntry) {
        // The keyword string given here is what search() later checks as serviceId; the same
        // string keys pendingKeys, extras and requestIds.
        this.pendingKeys.add(keyword);
        // Other SearchEntry types are only marked as allowed, so buildRequest sends no filters or
        // format for them.
        if (searchEntry instanceof ServiceAction2) {
            this.extras.put(keyword, (ServiceAction2) searchEntry);
        }
    }

    /**
     * Reads the client's latest response, so it must run after a search has completed, as it does
     * in the listener in executeRequest. A missing response, a missing error code or any code not
     * listed maps to ApplicationException; the listed codes map one-to-one by name.
     */
    public final SearchResultCode toResultCode() {
        Response.ResultCode errorCode;
        Response response = this.searchClient.getResponse();
        if (response == null || (errorCode = response.getErrorCode()) == null) {
            return SearchResultCode.ApplicationException;
        }
        switch (errorCode) {
            case OK:
                return SearchResultCode.OK;
            case BadRequestError:
                return SearchResultCode.BadRequestError;
            case UnauthorizedError:
                return SearchResultCode.UnauthorizedError;
            case AccessError:
                return SearchResultCode.AccessError;
            case ServerError:
                return SearchResultCode.ServerError;
            case NotFound:
                return SearchResultCode.NotFound;
            case NotAcceptable:
                return SearchResultCode.NotAcceptable;
            case UnavailableError:
                return SearchResultCode.UnavailableError;
            case WiFiError:
                return SearchResultCode.WiFiError;
            default:
                return SearchResultCode.ApplicationException;
        }
    }

    /**
     * Starts from buildRequest; only a non-empty regionCode adds the age rating, the season value
     * DEFAULT_LIMIT and ascending time sorting. Example: an empty channel hash leaves the plain
     * request unchanged.
     */
    public final SearchRequest buildSortedRequest(String serviceId, String ageRating, SearchQuery searchQuery, String regionCode, boolean isProgram) {
        SearchRequest request = buildRequest(serviceId, ageRating, searchQuery, isProgram);
        if (!TextUtils.isEmpty(regionCode)) {
            request.setAgeRating(regionCode);
            request.setSeason(DEFAULT_LIMIT);
            request.setSortType(SortType.BY_TIME_ASC);
        }
        return request;
    }

    /**
     * When a ServiceAction2 was registered for the service, its paired devices become filters. If
     * its action is a SearchAction with a param link, that link's url becomes the format.
     */
    public final SearchRequest buildRequest(String serviceId, String ageRating, SearchQuery searchQuery, boolean useRpc) {
        SearchRequest request = new SearchRequest(ageRating);
        if (this.extras.containsKey(serviceId)) {
            ServiceAction2 action = this.extras.get(serviceId);
            request.setFilters(action.getPairedDevices());
            Action initial = action.getAction();
            if (initial instanceof SearchAction) {
                Link param = ((SearchAction) initial).param;
                if (param != null) {
                    request.setFormat(param.url);
                }
            }
        }
        // A limit of -1 leaves the start index unset, and an offset of -1 becomes 0, so the
        // episode count is always set. Example: limit -1 and offset -1 give no setStartIndex call
        // and setEpisodeCount(0).
        int limit = searchQuery.getLimit();
        int offset = searchQuery.getOffset();
        if (limit != -1) {
            request.setStartIndex(limit);
        }
        if (offset == -1) {
            offset = 0;
        }
        if (useRpc) {
            request.setFreeOnly(true);
        }
        request.setEpisodeCount(offset);
        // The keyword field receives the default locale's three-letter language code from
        // getLanguage(), and the category name receives the service id.
        request.setKeyword(getLanguage());
        request.setCategoryName(serviceId);
        return request;
    }

    /**
     * Non-TV ids get the plain request with the free-only flag set. TV ids get the sorted request
     * without that flag, using the channel hash passed in as regionCode.
     */
    public final int sendSearch(String serviceId, String keyword, SearchQuery searchQuery, String regionCode, SearchService.SearchCallback callback) {
        if (getServiceType(serviceId) != DradaTecSearchClient.ServiceType.TV) {
            return executeRequest(buildRequest(serviceId, keyword, searchQuery, true), callback, serviceId);
        }
        return executeRequest(buildSortedRequest(serviceId, keyword, searchQuery, regionCode, false), callback, serviceId);
    }

    /**
     * Returns the id from searchAsync when both the request and the client exist. Otherwise the
     * callback is notified of ApplicationException synchronously and INVALID_ID is returned, which
     * search() then does not store.
     */
    public final int executeRequest(SearchRequest searchRequest, SearchService.SearchCallback callback, String serviceId) {
        if (searchRequest != null) {
            DradaTecSearchClient client = this.searchClient;
            if (client != null) {
                return client.searchAsync(searchRequest, new DradaTecSearchClient.SearchResultListener() {
                    @Override
                    public void onResult(SearchResultList resultList) {
                        // The result code comes from the client's response rather than from
                        // resultList, so a null list is still reported with whatever code the
                        // response carries.
                        SearchResultCode resultCode = SearchHandler.getResultCode(SearchHandler.this);
                        if (resultList == null) {
                            callback.onNotify(resultCode, null, serviceId);
                            return;
                        }
                        // Items are converted with the handler's current context and tagged with
                        // serviceId where they carry no service.
                        List results = SearchHandler.convertResults(SearchHandler.this, resultList.getItems(), serviceId);
                        callback.onNotify(resultCode, results, serviceId);
                    }

                    @Override
                    public void onCancelNotify() {
                        SearchHandler.getKey();
                        callback.onCancel();
                    }
                });
            }
        }
        callback.onNotify(SearchResultCode.ApplicationException, null, serviceId);
        return INVALID_ID;
    }

    /**
     * Null items or a null serviceId give null rather than an empty list. Null entries are
     * skipped, so three items with one null give two results.
     */
    public final List<SearchResultItem> toSearchResults(List<BaseSearchItem> items, String serviceId) {
        if (items == null || serviceId == null) {
            return null;
        }
        List<SearchResultItem> results = new ArrayList<>();
        for (BaseSearchItem item : items) {
            if (item != null) {
                // Mutates the input item: an empty service field is filled with serviceId before
                // conversion.
                if (TextUtils.isEmpty(item.getService())) {
                    item.setService(serviceId);
                }
                results.add(item.toSearchResultItem(this.context));
            }
        }
        return results;
    }

    public final void openVideoDetail(Context context, BaseSearchItem baseSearchItem) {
        if (baseSearchItem != null) {
            SearchVideoInfoResult searchVideoInfoResult = (SearchVideoInfoResult) baseSearchItem;
            Work work = searchVideoInfoResult.getWork();
            if (work != null) {
                openWorkDetail(context, work, searchVideoInfoResult.getService());
            }
        }
    }

    public final void openWorkDetail(Context context, Work work, String serviceId) {
        // Opens the VOD detail with CSS placement and a fixed trailing argument of 0.
        DetailNavigator.showVodDetail(context, work, ActionLogUtil.Placement.CSS, serviceId, 0);
    }

    public final void launchDetailIntent(Context context, BaseSearchItem baseSearchItem) {
        if (baseSearchItem != null) {
            // Action, MIME type and package together make the intent resolve only within this
            // app's own package.
            Intent intent = new Intent();
            intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
            intent.setType("detail/external");
            intent.setPackage(context.getPackageName());
            // The whole search item travels as the "content_info" extra.
            intent.putExtra("content_info", baseSearchItem);
            // Activities above an existing instance of the target in the task are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public final void openTvDetail(Context context, SearchTvInfoResult searchTvInfoResult) {
        // Without an airing nothing opens. The data holder takes the clip id, title and subtitle,
        // then the logo url, a parcel form of the airing and the image url.
        if (searchTvInfoResult != null && searchTvInfoResult.getAiring() != null) {
            ProgramDetailDataHolder dataHolder = new ProgramDetailDataHolder(searchTvInfoResult.getAiring().getClipId(), searchTvInfoResult.getTitle(), searchTvInfoResult.getSubTitle());
            dataHolder.channelSignal = searchTvInfoResult.getAiring() != null ? searchTvInfoResult.getAiring().getLogoUrl() : null;
            dataHolder.airing = searchTvInfoResult.getAiring() != null ? searchTvInfoResult.getAiring().toParceAiring() : null;
            dataHolder.imageUrl = searchTvInfoResult.getImageUrlStr();
            Categories[] categories = searchTvInfoResult.getCategories();
            // Only the first category is used, and only its main category value is stored as
            // categoryL1; a null or empty array leaves categoryL1 unset.
            if (categories != null && categories.length > 0) {
                Categories category = categories[0];
                category.getMainCategory().getValue();
                if (category.getSubCategory() != null) {
                    category.getSubCategory().getId();
                }
                dataHolder.categoryL1 = category.getMainCategory().getValue();
            }
            // The detail screen is opened first, then the action is logged with the holder's
            // airing id under the EPG service and the css execute type.
            DetailNavigator.showProgramDetail(context, dataHolder, ActionLogUtil.Placement.CSS);
            DetailActionLogger.logDetailAction(context, dataHolder.airingId, DetailConfig.Service.EPG, null, ExecuteType.css);
        }
    }

    public final String extractAuthority(String url) {
        if (url == null) {
            return null;
        }
        String auth = Uri.parse(url).getAuthority();
        return auth != null ? auth : url;
    }

    public final String getLanguage() {
        // ISO 639-2 three-letter code of the default locale, for example "eng" for an English
        // locale.
        return Locale.getDefault().getISO3Language();
    }

    public final DradaTecSearchClient.ServiceType getServiceType(String serviceId) {
        // Service ids may be full uris; only their authority, or the whole id when there is none,
        // is looked up.
        return DradaTecSearchClient.ServiceType.getValueById(extractAuthority(serviceId));
    }

    public final boolean isInvalidParams(SearchQuery searchQuery) {
        // A whitespace-only keyword passes, as TextUtils.isEmpty checks only for null and zero
        // length.
        return searchQuery == null || TextUtils.isEmpty(searchQuery.getKeyword());
    }

    public final boolean isPending(String serviceId) {
        // Null ids are rejected before the set lookup.
        return serviceId != null && this.pendingKeys.contains(serviceId);
    }

    public final boolean isValidId(int id) {
        return id != INVALID_ID;
    }

    /**
     * These static helpers let the anonymous listener in executeRequest reach the handler's
     * conversion methods through the enclosing instance.
     */
    public static SearchResultCode getResultCode(SearchHandler searchHandler) {
        return searchHandler.toResultCode();
    }

    public static List convertResults(SearchHandler searchHandler, List items, String serviceId) {
        return searchHandler.toSearchResults(items, serviceId);
    }

    public static String getKey() {
        return DEFAULT_KEY;
    }
}
