/*
 * Holds the state of one search, keyed by its SearchEntry URI: keyword, date range, paging
 * indices, a loading flag and the results gathered so far. start sends a SearchQuery through the
 * SearchManager, whose callback lands in onSearchResult. That method appends OK results and
 * reports them to the SearchCallback resolver. notifyFinished and abort cancel the pending search
 * by URI, and create picks the concrete subclass.
 */
package app.css.search;

import android.content.Context;

import app.search.SearchEntry;
import app.search.SearchManager;
import app.search.SearchQuery;
import app.search.SearchService;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public abstract class SearchSession {
    public static final String LOG_TAG = "b";
    public static final int PAGE_LIMIT = LimitType.ONEHUNDRED.toInteger();
    /** The number of items a search that does not page asks for. */
    public static final int DEFAULT_ITEM_COUNT = PAGE_LIMIT;
    public Calendar endDate;
    public String keyword;
    /**
     * Set true by start. Cleared by notifyFinished, by startNewSearch, and by onSearchResult when
     * a resolver is set.
     */
    public boolean loading;
    public int pageIndex;
    public SearchCallback resolver;
    /**
     * Grows across pages; only clearResults empties it, not reset or startNewSearch. getResults
     * returns this same list.
     */
    public final List<SearchResultItem> results = new ArrayList<>();
    /**
     * Its URI identifies this search to manager.search and manager.cancel and in every resolver
     * callback.
     */
    public final SearchEntry searchContext;
    public int startIndex;
    public Calendar startDate;
    public SearchResultCode resultCode = null;

    public abstract void execute(Context context, SearchManager searchManager);

    /**
     * SEARCH_ACTION entries get a SearchPagingLoader; every other type gets a TvProgramAction.
     */
    public static SearchSession create(SearchEntry entry) {
        switch (entry.getType()) {
            case SEARCH_ACTION:
                return new SearchPagingLoader(entry);
            default:
                return new TvProgramAction(entry);
        }
    }

    public SearchSession(SearchEntry entry) {
        this.searchContext = entry;
    }

    public final void notifyFinished(SearchManager manager) {
        this.loading = false;
        if (!(manager == null || this.searchContext.getUri() == null)) {
            manager.cancel(this.searchContext.getUri());
        }
    }

    /**
     * Leaves results, loading and the resolver untouched, which is why abort calls notifyFinished
     * first.
     */
    public final void reset() {
        this.startIndex = 0;
        this.pageIndex = 0;
        this.keyword = null;
        this.startDate = null;
        this.endDate = null;
        this.resultCode = null;
    }

    public void clearResults() {
        this.results.clear();
    }

    /**
     * Returns false, with no other effect, when the manager or keyword is null. The resolver first
     * receives the results gathered so far. The query is then built from the keyword, the dates,
     * and the startIndex and pageIndex arguments, not the fields of those names.
     */
    public boolean start(Context context, SearchManager manager, int startIndex, int pageIndex) {
        this.searchContext.getUri();
        Objects.toString(this.endDate);
        if (manager == null || this.keyword == null) {
            return false;
        }
        this.loading = true;
        if (this.resolver != null) {
            this.resolver.onMoreResults(this.searchContext.getUri(), this.results);
        }
        SearchQuery query = new SearchQuery(this.keyword, this.startDate, this.endDate, startIndex);
        query.setLimit(startIndex);
        query.setOffset(pageIndex);
        manager.search(context, query, null, this.searchContext.getUri(), new SearchService.SearchCallback() {
            @Override
            public void onNotify(SearchResultCode resultCode, List<SearchResultItem> items, String description) {
                SearchSession.this.onSearchResult(resultCode, items, description);
            }

            @Override
            public void onCancel() {
            }
        });
        return true;
    }

    public Calendar getEndDate() {
        return this.endDate;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public SearchCallback getResolver() {
        return this.resolver;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public SearchResultCode getResultCode() {
        return this.resultCode;
    }

    public List<SearchResultItem> getResults() {
        return this.results;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public String getSearchId() {
        return this.searchContext.getUri();
    }

    public Calendar getStartDate() {
        return this.startDate;
    }

    /**
     * Unlike reset, keeps the date range, results and resultCode.
     */
    public void startNewSearch(String keyword) {
        this.keyword = keyword;
        this.startIndex = 0;
        this.pageIndex = 0;
        this.loading = false;
    }

    /**
     * Without a resolver the result is dropped and no field changes. Example: with 100 results
     * held, an OK reply of 3 items grows results to 103, while the resolver is handed only the 3
     * new items. A non-OK code or a null list passes a null list and leaves results unchanged.
     */
    public void onSearchResult(SearchResultCode resultCode, List<SearchResultItem> items, String description) {
        if (this.resolver != null) {
            this.resultCode = resultCode;
            this.resolver.onSearchStarted(this.searchContext.getUri());
            this.loading = false;
            if (items == null || resultCode != SearchResultCode.OK) {
                this.resolver.onSearchCompleted(this.searchContext.getUri(), this.resultCode, null, false);
                return;
            }
            this.searchContext.getUri();
            items.size();
            this.results.addAll(items);
            this.resolver.onSearchCompleted(this.searchContext.getUri(), this.resultCode, items, false);
        }
    }

    public void abort(SearchManager manager) {
        notifyFinished(manager);
        reset();
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setResolver(SearchCallback resolver) {
        this.resolver = resolver;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    /**
     * Replays the whole accumulated list with the final flag true; the resolver must already be
     * set.
     */
    public void dispatchResults() {
        this.resolver.onSearchCompleted(this.searchContext.getUri(), this.resultCode, this.results, true);
    }
}
