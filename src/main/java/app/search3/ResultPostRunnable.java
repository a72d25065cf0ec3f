/*
 * Delivers a finished result list to the search callback with status OK and the request's id, on
 * the thread of the Handler it was posted to.
 */
package app.search3;

import com.draratro.tvsideview.common.search.SearchResultCode;

import java.util.List;

public class ResultPostRunnable implements Runnable {

    private final SearchRunnable searchRunnable;
    private final List results;

    public ResultPostRunnable(
            SearchRunnable searchRunnable, List results) {
        this.searchRunnable = searchRunnable;
        this.results = results;
    }

    @Override
    public void run() {
        searchRunnable.callback.onNotify(SearchResultCode.OK, results, searchRunnable.requestId);
    }
}
