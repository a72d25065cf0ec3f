/*
 * Routes search requests by service URI. The constructor maps each entry URI in the service list
 * to one of two shared service objects, and search, cancel and openResult look services up in that
 * map. Because several URIs can share one object, cancelAll and releaseAll visit each distinct
 * service only once. Results are opened by service id, falling back to the service type name.
 */
package app.search;

import android.app.Activity;
import android.content.Context;

import app.search2.SearchHandler;
import app.search3.RecordingSearchProvider;

import com.draratro.tvsideview.common.search.CssActionType;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.util.DayPartCalendar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SearchManager {
    public static final String TAG2 = "a";
    /**
     * Values repeat: every SEARCH_ACTION URI points at the same SearchHandler, and every REC_TITLE
     * URI at the same RecordingSearchProvider.
     */
    public final Map<String, SearchService> serviceMap;

    public SearchManager(ServiceList list) {
        this.serviceMap = createServiceMap(list);
    }

    public void cancelAll() {
        // The set makes a service shared by several URIs get cancelled only once.
        Set<SearchService> exists = new HashSet<>();
        for (SearchService value : this.serviceMap.values()) {
            if (exists.add(value)) {
                value.cancel();
            }
        }
    }

    public void cancel(String uri) {
        SearchService search = this.serviceMap.get(uri);
        if (search != null) {
            search.cancel(uri);
        }
    }

    /**
     * Entries of any other action type get no map entry, so a search on their URI reports
     * NotFound. A null list yields a null map rather than an empty one.
     */
    public final Map<String, SearchService> createServiceMap(ServiceList services) {
        SearchHandler search = new SearchHandler();
        RecordingSearchProvider recording = new RecordingSearchProvider();
        Map<String, SearchService> map = new HashMap<>();
        if (services == null) {
            return null;
        }
        int size = services.size();
        for (int i = 0; i < size; i++) {
            SearchEntry entry = services.get(i);
            CssActionType type = entry.getType();
            String uri = entry.getUri();
            switch (type) {
                case REC_TITLE:
                    map.put(uri, recording);
                    break;

                case SEARCH_ACTION:
                    map.put(uri, search);
                    // The handler also keeps the entry itself under its URI.
                    search.register(uri, entry);
                    break;
            }
        }
        return map;
    }

    public void openResult(Activity activity, SearchResultItem result) {
        Object data = result.getTag();
        SearchService search = this.serviceMap.get(result.getServiceId());
        if (search == null) {
            search = this.serviceMap.get(result.getServiceType().toString());
        }
        // If neither the service id nor the type name matches, the result is ignored.
        if (search != null) {
            search.startDetail(activity, data);
        }
    }

    public void releaseAll() {
        Set<SearchService> exists = new HashSet<>();
        for (SearchService value : this.serviceMap.values()) {
            if (exists.add(value)) {
                value.release();
            }
        }
    }

    public void search(Context context, app.search.SearchQuery query, DayPartCalendar period, String uri, SearchService.SearchCallback callback) {
        // A null query returns without calling the callback at all.
        if (query == null) {
            return;
        }
        SearchService search = this.serviceMap.get(uri);
        if (search != null) {
            search.search(context, uri, period, query, callback);
        } else {
            callback.onNotify(SearchResultCode.NotFound, null, uri);
        }
    }
}
