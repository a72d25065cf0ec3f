/*
 * Base search service whose operations stay abstract, except that cancelling by URI ignores the
 * URI and falls back to the plain cancel.
 */
package app.search;

import android.content.Context;

import com.draratro.tvsideview.common.util.DayPartCalendar;

abstract public class AbstractSearchService implements SearchService {
    abstract public void startDetail(Context context, Object obj);

    abstract public void search(Context context, String str, DayPartCalendar dayPartCalendar, SearchQuery searchQuery, SearchService.SearchCallback searchCallback);

    abstract public void cancel();

    abstract public void release();

    public void cancel(String str) {
        cancel();
    }
}
