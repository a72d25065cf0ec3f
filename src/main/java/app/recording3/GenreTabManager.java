/*
 * Builds the genre tabs for the recordings pager. getAvailableTabs asks the recording facade which
 * genre tabs exist. buildTabEntries turns each of them into a PageItem whose index is the genre
 * type, reusing pages cached in tabFragments and creating missing ones through getTabFragment. A
 * tab other than ALL only gets a page while isTabAvailable returns true for its type. The
 * comparison methods let a caller decide whether a freshly built list differs from the one on
 * screen.
 */
package app.recording3;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.recording.GenreTab;

import app.pager.PageItem;
import app.recording.core.RecordingFacade;
import app.recording.genretab.GenreTabFragment;
import app.recording.query.GenreTabs;
import app.recording.query.RecordingAvailability;
import detail.pager.TabEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GenreTabManager {
    /**
     * Fallback holding only GenreTab.ALL; it is unmodifiable, so callers of getAvailableTabs must
     * not add to what they receive.
     */
    public static final List<GenreTab> ALL_TABS;
    public static final String TAG = "d";

    static {
        final List<GenreTab> tabs = new ArrayList<GenreTab>();
        tabs.add(GenreTab.ALL);
        ALL_TABS = Collections.unmodifiableList(tabs);
    }

    /**
     * Page cache per tab; a null value marks a tab found unavailable, which createTabFragment
     * treats like a missing entry.
     */
    public Map<GenreTab, GenreTabPage> tabFragments = new EnumMap<GenreTab, GenreTabPage>(GenreTab.class);
    public Context context;
    public GenreTabPage.SyncStateListener fragmentOptions;
    public GenreTabPage.TabContentListener pageOptions;
    public RecordingFacade recordingSource;

    public GenreTabManager(final Context context, final GenreTabPage.SyncStateListener fragmentOptions, final GenreTabPage.TabContentListener pageOptionsListener) {
        this.context = context;
        this.fragmentOptions = fragmentOptions;
        this.pageOptions = pageOptionsListener;
        recordingSource = ((TvSideView) context.getApplicationContext()).getRecordingFacade();
    }

    /**
     * True when existing is shorter, or when some required index has no existing item with the
     * same getIndex; extra existing items are ignored. Example: existing 0,2,5 against required
     * 0,5 gives two matches, so false; against 0,3 only one, so true.
     */
    public boolean hasMissingTabs(final List<PageItem> existingTabs, final List<PageItem> requiredTabs) {
        if (existingTabs.size() < requiredTabs.size()) return true;
        int matchCount = 0;
        for (final PageItem pageItem : requiredTabs) {
            for (final PageItem pageItem2 : existingTabs) {
                if (pageItem.getIndex() == pageItem2.getIndex()) {
                    matchCount++;
                    break;
                }
            }
        }
        return matchCount != requiredTabs.size();
    }

    public List<GenreTab> getAvailableTabs() {
        // Blocks the calling thread until the facade's observable emits its first list; null when
        // it completes without one.
        final List<GenreTab> tabList = recordingSource.getGenreTabs().toBlocking().firstOrDefault(null);
        if (tabList == null) {
            return ALL_TABS;
        }
        // only offer tabs when there is at least one real genre
        for (final GenreTab tab : tabList) {
            if (tab != GenreTab.NON_GENRE) {
                final GenreTab genreTab = GenreTab.ALL;
                if (!tabList.contains(genreTab)) {
                    // ALL is inserted at the front of the facade's list only when absent; an ALL
                    // already present keeps its place.
                    tabList.add(0, genreTab);
                }
                return tabList;
            }
        }
        // Reached for an empty list or one holding only NON_GENRE.
        return ALL_TABS;
    }

    /**
     * Stores whatever createTabFragment returns, null included.
     */
    public GenreTabPage getTabFragment(final GenreTab tab) {
        final GenreTabPage page = createTabFragment(tab);
        tabFragments.put(tab, page);
        return page;
    }

    /**
     * Returns the cached page if any; otherwise creates one and wires both listeners, but yields
     * null for a non-ALL tab that is unavailable. Storing the result is left to getTabFragment.
     */
    public final GenreTabPage createTabFragment(final GenreTab tab) {
        GenreTabPage page = tabFragments.get(tab);
        if (page != null) {
            return page;
        }
        page = GenreTabFragment.newInstance(tab);
        if (tab != GenreTab.ALL && !isTabAvailable(tab.getType())) {
            page = null;
        } else {
            page.setActionModeListener(fragmentOptions);
            page.setRefreshListener(pageOptions);
        }
        return page;
    }

    /**
     * A cached page is rechecked on every build; when it fails, its entry becomes null and no item
     * is added, so a later build creates a fresh page.
     */
    public List<PageItem> buildTabEntries() {
        final List<PageItem> result = new ArrayList<PageItem>();
        for (final GenreTab tab : getAvailableTabs()) {
            final GenreTabPage tabFragment = tabFragments.get(tab);
            final int type = tab.getType();
            if (tabFragment == null) {
                final GenreTabPage fragment = getTabFragment(tab);
                if (fragment != null) {
                    final PageItem item = new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(context, type)), type);
                    result.add(item);
                }
            } else if (tab == GenreTab.ALL || isTabAvailable(type)) {
                final PageItem item = new PageItem(new TabEntry(tabFragment, GenreTabs.getGenreLabel(context, type)), type);
                result.add(item);
            } else {
                tabFragments.put(tab, null);
            }
        }
        return result;
    }

    /**
     * With onDeleted only missing tabs count; otherwise sizes must match and every existing index
     * must appear in required, in any order, so 0,3 against 3,0 is unchanged but 0,3 against 0,4
     * is changed.
     */
    public boolean hasTabsChanged(final List<PageItem> existingTabs, final List<PageItem> requiredTabs, final boolean onDeleted) {
        if (onDeleted) {
            return hasMissingTabs(existingTabs, requiredTabs);
        }
        if (existingTabs.size() != requiredTabs.size()) return true;
        int matchCount = 0;
        for (final PageItem existingTab : existingTabs) {
            for (final PageItem requiredTab : requiredTabs) {
                if (existingTab.getIndex() == requiredTab.getIndex()) {
                    matchCount++;
                    break;
                }
            }
        }
        requiredTabs.size();
        return matchCount != requiredTabs.size();
    }

    /**
     * Compares position by position, so 0,3 against 3,0 gives false here.
     */
    public boolean hasSameTabTypes(final List<PageItem> requiredTabs, final List<PageItem> existingTabs) {
        if (requiredTabs.size() != existingTabs.size()) return false;
        for (int i = 0; i < requiredTabs.size(); i++) {
            if (requiredTabs.get(i).getIndex() != existingTabs.get(i).getIndex()) return false;
        }
        return true;
    }

    public final boolean isTabAvailable(final int genreId) {
        // Uses the facade's reserved check when recording is not available for this context, and
        // its recording check otherwise.
        return !RecordingAvailability.isRecordingAvailable(context) ? recordingSource.isReserved(genreId) : recordingSource.isRecording(genreId);
    }

    /**
     * Keeps items backed by a GenreTabPage whose tab is ALL or whose type is in tabTypes, in their
     * original order; items with other fragments are dropped.
     */
    public List<PageItem> filterTabsByType(final List<Integer> tabTypes, final List<PageItem> tabList) {
        final List<PageItem> result = new ArrayList<PageItem>();
        for (final PageItem pageItem : tabList) {
            if (pageItem.getFragment() instanceof GenreTabPage) {
                final GenreTabPage page = (GenreTabPage) pageItem.getFragment();
                if (page.getGenreTab() == GenreTab.ALL || tabTypes.contains(page.getGenreTab().getType())) {
                    result.add(pageItem);
                }
            }
        }
        return result;
    }
}
