/*
 * Receives a result the user picked, and requests for more results of a service from a given start
 * index.
 */
package app.css.search;

import app.search.SearchEntry;
import com.draratro.tvsideview.common.search.SearchResultItem;

public interface SearchRequestListener {
    void onItemSelected(final SearchResultItem item);

    void onLoadMore(final SearchEntry serviceItem, final int startIndex);
}
