/*
 * Runs one search per service entry and caches each as a SearchSession keyed by the entry, with
 * every session sharing the query and date range set by setSearchParams. requestItem sends a
 * session's results straight to the callback while they still match those settings; otherwise it
 * starts or reconfigures the session and executes it against the activity and adapter.
 * clearResults aborts every session and resets the settings.
 */
package app.css.search;

import android.app.Activity;

import com.draratro.tvsideview.common.search.SearchResultCode;

import app.search.SearchEntry;
import app.search.SearchManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SearchLoader {
    private static final String TAG = "m";

    private String query;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Passed to each session as its page index; setSearchParams resets it to 0.
     */
    private int limit;
    private SearchManager adapter;
    private final Activity activity;
    private final SearchCallback callback;
    /**
     * Sessions are only added here, never removed, so later requests reuse and reconfigure the
     * same session for an entry.
     */
    private final Map<SearchEntry, SearchSession> loadedItems;

    public SearchLoader(Activity activity, SearchManager searchAdapter, SearchCallback resolver) {
        this.adapter = searchAdapter;
        this.activity = activity;
        this.callback = resolver;
        loadedItems = new HashMap<SearchEntry, SearchSession>();
    }

    public void loadItem(SearchEntry item) {
        requestItem(item, 0);
    }

    /**
     * A cached session answers at once: a session still loading returns its partial results
     * through onMoreResults, and a finished one uses onSearchCompleted with allDataLoaded true.
     * Otherwise a new session is created and stored, or the existing one is aborted and given the
     * current settings; either one is then executed.
     */
    public void requestItem(SearchEntry item, int startIndex) {
        SearchSession search = loadedItems.get(item);

        if (isCached(search, startIndex)) {
            if (search.isLoading()) {
                callback.onMoreResults(item.getUri(), search.getResults());
            }
            else {
                callback.onSearchCompleted(item.getUri(), search.getResultCode(), search.getResults(), true);
            }
            return;
        }

        if (search == null) {
            search = SearchSession.create(item);
            search.setResolver(callback);
            search.startNewSearch(query);
            search.setStartDate(startDate);
            search.setEndDate(endDate);
            search.setPageIndex(limit);
            search.setStartIndex(startIndex);
            loadedItems.put(item, search);
        }
        else {
            search.abort(adapter);
            search.setKeyword(query);
            search.setStartDate(startDate);
            search.setEndDate(endDate);
            search.setPageIndex(limit);
            search.setStartIndex(startIndex);
        }
        search.execute(activity, adapter);
    }

    public SearchManager getAdapter() {
        return adapter;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getQuery() {
        return query;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setSearchParams(String query, Calendar startDate, Calendar endDate) {
        this.query = query;
        this.startDate = startDate;
        this.endDate = endDate;
        this.limit = 0;
    }

    /**
     * A session still qualifies after an OK or null result code, with the same keyword and the
     * same Calendar objects; a keyword or date mismatch also clears its results. It is then reused
     * only if the request starts no later, e.g. a session started at 20 serves a request from 0 or
     * 20 but not from 40.
     */
    private boolean isCached(SearchSession search, int startIndex) {
        if (search == null) {
            return false;
        }
        SearchResultCode error = search.getResultCode();
        if (error != null && error != SearchResultCode.OK) {
            return false;
        }
        if (query == null || search.getKeyword() == null) {
            search.clearResults();
            return false;
        }
        if (query.compareTo(search.getKeyword()) != 0) {
            search.clearResults();
            return false;
        }
        if (startDate != search.getStartDate() || endDate != search.getEndDate()) {
            search.clearResults();
            return false;
        }
        return startIndex <= search.getStartIndex();
    }

    /**
     * Each abort is reported through onSearchCancelled with the session's id, but the sessions
     * stay in the map. Clearing the query makes isCached reject every session, so the next request
     * refetches.
     */
    public void clearResults() {
        for (SearchSession search : loadedItems.values()) {
            search.abort(adapter);
            if (callback != null) {
                callback.onSearchCancelled(search.getSearchId());
            }
        }
        startDate = null;
        this.endDate = null;
        this.query = null;
    }

    public void setAdapter(SearchManager adapter) {
        this.adapter = adapter;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }
}
