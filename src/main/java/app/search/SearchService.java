/*
 * Contract for a search backend addressed by a service URI: search reports through SearchCallback,
 * while cancel, release and startDetail manage the search and open a chosen result.
 */
package app.search;

import android.content.Context;

import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.util.DayPartCalendar;

import java.util.List;

public interface SearchService {

    void cancel();

    void cancel(String str);

    public interface SearchCallback {
        void onCancel();

        /**
         * The list can be null, as in the NotFound result that SearchManager sends.
         */
        void onNotify(SearchResultCode searchResultCode, List<SearchResultItem> list, String str);
    }

    void release();

    void search(Context context, String str, DayPartCalendar dayPartCalendar, SearchQuery searchQuery, SearchCallback searchCallback);

    void startDetail(Context context, Object obj);
}
