/*
 * Callback for a search's lifecycle: its start for a keyword, its completion with a result code,
 * items and whether more can be fetched, items added by a later page, and its cancellation.
 */
package app.css.search;

import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;

import java.util.List;

public interface SearchCallback {

    void onSearchStarted(String keyword);

    void onSearchCompleted(String word, SearchResultCode code, List<SearchResultItem> items, boolean moreSearchAvailable);

    void onMoreResults(String keyword, List<SearchResultItem> searchResultItem);

    void onSearchCancelled(String word);
}
