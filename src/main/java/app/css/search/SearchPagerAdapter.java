/*
 * Backs a ViewPager with one search-result page per service in a ServiceList. Each page is built
 * lazily and cached in pageViews under the service URI until the pager destroys it. Result counts
 * arrive through updateResults or setResultCount and are stored in resultCounts under the same
 * URI, where they become tab titles such as "(12)" or "(50+)". Callers push results, loading state
 * and clears to a page by its URI key, and a key with no live page is ignored. getCount returns 0
 * while services is null, but the methods that take a position index services directly, so
 * setServices must come first.
 */
package app.css.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.dradatec.ServiceAction2;
import app.search.SearchEntry;

import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.csx.meta.entity.common.action.ContentApiLink;
import com.draratro.csx.meta.entity.common.action.SearchAction;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.search.ServiceList;

import ui.adapter.ItemSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPagerAdapter extends PagerAdapter implements ItemSource {

    /**
     * Fallback cap on a displayed count when the service carries no search action link; a count at
     * or above the cap is shown with a trailing plus.
     */
    public static final int DEFAULT_RESULT_LIMIT = 50;

    public static final String OPEN_PAREN = "(";
    public static final String CLOSE_PAREN = ")";
    public static final String PLUS = "+";

    public final Context context;

    public ServiceList services;
    /**
     * Latest result count per service URI; a URI missing here yields an empty tab title.
     */
    public final Map<String, Integer> resultCounts;
    /**
     * Live page views keyed by service URI, filled by instantiateItem and emptied by destroyItem;
     * only pages in this map receive loading, clear or result updates.
     */
    public final Map<String, RelativeLayout> pageViews;

    /**
     * Handed to each page only when that page is created, so a listener set after a page exists
     * does not reach it.
     */
    public SearchRequestListener searchRequestListener;

    /**
     * Creates an adapter with no services.
     * 
     * @param context The Context in which we are running
     */
    public SearchPagerAdapter(Context context) {
        this.context = context;

        resultCounts = new HashMap<String, Integer>();
        pageViews = new HashMap<String, RelativeLayout>();
    }

    /**
     * Returns the limit for the search result count given by the service's
     * search action, else the default.
     * 
     * @param service The SearchEntry in question.
     * @return The limit for search results, else the default of 50.
     */
    public static int getResultLimit(SearchEntry service) {

        // A null entry, or one that is not a ServiceAction2, takes the default, because only that
        // type is asked for an action here.
        if (service == null || !(service instanceof ServiceAction2)) {
            return DEFAULT_RESULT_LIMIT;
        }

        Action action = ((ServiceAction2) service).getAction();
        if (action == null || !(action instanceof SearchAction)) {
            return DEFAULT_RESULT_LIMIT;
        }

        ContentApiLink link = ((SearchAction) action).param;
        if (link == null) {
            return DEFAULT_RESULT_LIMIT;
        }

        // The link's contentNumber is returned as is, so a link value of 20 makes 20 the cap used
        // by formatCountTitle.
        return link.contentNumber;
    }

    @Override
    public String getItemLabel(int position) {
        return services.get(position).getSubtitle();
    }

    public final RelativeLayout createPageView(SearchEntry service) {
        SearchResultListView results;

        // The TV program service gets a FavoriteChannelSearchView; every other service gets a
        // plain SearchResultListView.
        if (CssServiceType.getValueById(service) == CssServiceType.TV_PROGRAM) {
            results = new FavoriteChannelSearchView(context);
        } else {
            results = new SearchResultListView(context);
        }
        results.setServiceItem(service);

        if (searchRequestListener != null) {
            results.setSearchRequestListener(searchRequestListener);
        }

        return results;
    }

    /**
     * Returns the entry's label, not its URI, while pageViews and resultCounts are keyed by URI.
     */
    public String getServiceKey(int position) {
        return services.get(position).getLabel();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view itself, as returned by instantiateItem, so its service item
        // gives back the URI it was cached under.
        SearchResultListView results = (SearchResultListView) object;

        String uri = results.getServiceItem().getUri();
        if (pageViews.containsKey(uri)) {
            pageViews.remove(uri);
        }
        // Once the page is gone from both the map and the container, a later instantiateItem for
        // this position builds a fresh page.
        container.removeView(results);
    }

    @Override
    public int getCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SearchEntry service = services.get(position);
        Integer count = resultCounts.get(service.getUri());

        // No count is stored for this URI yet, as after refreshAll, so the tab shows no number.
        if (count == null) {
            return "";
        }

        return formatCountTitle(count, service);
    }

    public void setSearchRequestListener(SearchRequestListener listener) {
        this.searchRequestListener = listener;
    }

    public void setPageLoading(String key, boolean loading) {
        // The key must be the service URI of a live page; any other key is ignored.
        if (!pageViews.containsKey(key)) {
            return;
        }

        SearchResultListView page = (SearchResultListView) pageViews.get(key);
        if (loading) {
            page.showLoading();
        } else {
            page.hideLoading();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout result;

        SearchEntry service = services.get(position);
        String uri = service.getUri();

        // A cached page is returned without being added to the container again, since it is
        // already attached.
        if (pageViews.containsKey(uri)) {
            result = pageViews.get(uri);
        } else {
            result = createPageView(service);
            container.addView(result);
            pageViews.put(uri, result);
        }

        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == ((RelativeLayout) object);
    }

    public void refreshAll() {
        // Clears every count and every live page, then notifies the pager so tab titles go blank
        // until new counts arrive.
        resultCounts.clear();
        for (RelativeLayout page : pageViews.values()) {
            ((SearchResultListView) page).clearResults();
        }
        notifyDataSetChanged();
    }

    public void refreshPage(String key) {
        if (!pageViews.containsKey(key)) {
            return;
        }
        ((SearchResultListView) pageViews.get(key)).clearResults();
    }

    public void setServices(ServiceList serviceList) {
        services = serviceList;
        notifyDataSetChanged();
    }

    public final String formatCountTitle(int count, SearchEntry service) {
        int limit = getResultLimit(service);
        String formatted;
        // With a limit of 50, a count of 50 or 73 becomes "50+", and a count of 12 stays "12".
        if (count >= limit) {
            formatted = String.valueOf(limit) + PLUS;
        } else {
            formatted = String.valueOf(count);
        }
        return wrapInParens(formatted);
    }

    public final String wrapInParens(String text) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(OPEN_PAREN);
        buffer.append(text);
        buffer.append(CLOSE_PAREN);
        return buffer.toString();
    }

    public void setResultCount(String key, int count) {
        resultCounts.put(key, count);
        notifyDataSetChanged();
    }

    public void updateResults(String serviceUri, SearchResultCode result, List<SearchResultItem> entries, boolean refresh) {
        // A failure, or null or empty entries, give 0; otherwise the count is read from the first
        // entry's priority, not from the list size.
        int count = (result != SearchResultCode.OK || entries == null || entries.isEmpty()) ? 0 : entries.get(0)
                .getPriority();
        // The count is stored even when no page for the URI is live, so the tab title still
        // updates.
        setResultCount(serviceUri, count);

        if (!pageViews.containsKey(serviceUri)) {
            return;
        }

        SearchResultListView page = (SearchResultListView) pageViews.get(serviceUri);

        // With refresh set, the page's old rows are cleared before the new entries are loaded.
        if (refresh) {
            page.clearResults();
        }

        page.onResultsLoaded(result, entries);

        // set the default images when the TV program results are loaded
        if (serviceUri.equals(CssServiceType.TV_PROGRAM.toString())) {
            page.setDefaultImages(entries);
        }
    }
}
