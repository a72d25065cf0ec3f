/*
 * Shows a swipeable pager of tabs, each a child fragment, built from a service list that comes
 * from a cache or from a background download. TabListTask fetches ad and promotion data, the tab
 * list and then each tab's service list. TabListCallback forwards its results to the UI thread,
 * where populateTabs creates or updates the adapter, usually twice per download (once early, once
 * at the end). The shown tab comes from the arguments (a specified tab name or an initial index)
 * or from the stored "current_toppicks_tab" preference, which onStop and onDestroy write back.
 * Pull-to-refresh asks every added tab to reload and hides its indicator once all of them have
 * reported back through DownloadCallback. The callbacks hold the fragment only weakly.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.draratro.tvsideview.functions.watchnow.view.TopPicksSLViewPager;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.EspressoApp;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.io.service.csx.TopPicksVodServiceList;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.EspressoAppManager;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.ThreadPoolExecutorWrapper;
import com.velnenor.cardview.CardCommon;

import promotion.banner.PromotionBannerSelector;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class TopPicksFragment extends FunctionFragment
{
    /**
     * Prefix of the stopwatch label written in onCreate.
     */
    public static final String LOG_TAG = "L";

    /**
     * Argument key for a tab index that onStart reads once and then removes; when it is absent or
     * negative, the stored preference is used instead.
     */
    public static final String KEY_INITIAL_TAB = "com.draratro.tvsideview.functions.watchnow.ui.TopPicksFragment.KEY_INITIAL_TAB";

    /**
     * Argument key for a category name; scrollToCategory reads it, sets it to null and selects the
     * tab whose service maps to that category.
     */
    public static final String KEY_SCROLL_TO_CATEGORY = "com.draratro.tvsideview.functions.watchnow.ui.TopPicksFragment.KEY_SCROLL_INITIALLY_TO_CATEGORY";

    /**
     * Argument key for a tab name, resolved to an index by consumeSpecifiedTabIndex; a resolved
     * index takes precedence over the initial and pending tabs.
     */
    public static final String KEY_SPECIFIED_TAB = "com.draratro.tvsideview.functions.watchnow.ui.TopPicksFragment.KEY_SPECIFIED_TAB";

    public TopPicksSLViewPager viewPager;

    public TopPicksPagerAdapter pagerAdapter;

    /**
     * Index chosen in onStart and applied by the next populateTabs, which then resets it to -1; -1
     * means nothing is pending.
     */
    public int pendingTab = -1;

    /**
     * Position last marked visible; onPageSelected uses the old value to hide the previous tab,
     * and onPageLeft stops the tab at this position.
     */
    public int selectedTab;

    /**
     * Number of added tab fragments asked to load in the current refresh, counted before any load
     * starts.
     */
    public int expectedCount;

    /**
     * Loads reported finished in the current refresh; the indicator is hidden when this reaches
     * expectedCount.
     */
    public int loadedCount;

    /**
     * Set true in onCreate and cleared by the next onResume.
     */
    public boolean created;

    /**
     * When true, the next onStop does not store the current tab and resets the flag; isTransparent
     * sets it.
     */
    public boolean keepTabOnStop = false;

    /**
     * Index resolved from KEY_SPECIFIED_TAB, returned once more by a later
     * consumeSpecifiedTabIndex call that finds no tab name; onPause clears it.
     */
    public int savedTab = -1;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Holds the bundle given to setArguments; the fragment reads and consumes its keys from this
     * field.
     */
    public Bundle arguments;

    @Override
    public String getFunctionId()
    {
        return "service:sony.com:tvsideview:toppicks";
    }

    @Override
    public int getNavigationLevel()
    {
        return 1;
    }

    @Override
    public int getLayoutResource()
    {
        // No layout id is given here; onCreateView inflates its own layout.
        return -1;
    }

    @Override
    public Theme getColorTheme()
    {
        return Theme.DARK;
    }

    @Override
    public boolean shouldSkipNavigation()
    {
        return true;
    }

    @Override
    public CharSequence formatTitle(CharSequence title)
    {
        return "";
    }

    @Override
    public boolean isTransparent()
    {
        // Marks that the next onStop must leave the stored tab as it is.
        keepTabOnStop = true;
        int index = viewPager.getCurrentItem();
        return super.isTransparent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The app-wide activity is set here and again in onResume, but there only while it is
        // still null.
        EspressoApp.setActivity(getActivity());
        CardCommon.refreshChannels(getActivity());
        MiscUtils.loadEpgCountry();
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MiscUtils.checkStopWatch(LOG_TAG + " onCreate");

        setHasOptionsMenu(true);

        // The device list is refreshed on creation; onResume checks isDeviceListChanged and
        // refreshes the tab list when it has changed.
        TopPicksVodServiceList.getInstance().updateDeviceList(getActivity());
        ((LauncherActivity)getActivity()).setTabVisibility(View.VISIBLE);

        created = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.func_toppicks_menu_1, menu);
        // The search item is forced to always show as an action, and onOptionsItemSelected opens
        // the settings function for it.
        MenuItem item = menu.findItem(R.id.menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setContentDescription(getResources().getString(R.string.SBEL0053_INFO_SETTING));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.load_interface_toppicks_1, container, false);
        // viewPager must be assigned before setupViewPager, which may build the adapter from the
        // cache at once.
        viewPager = (TopPicksSLViewPager)rootView.findViewById(R.id.my_viewpager);
        setupViewPager();
        // swipeRefresh is found after the pager setup; hideRefreshIndicator checks it for null, so
        // a download finishing early does no harm.
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
        setupSwipeRefresh();

        return rootView;
    }

    private void setupSwipeRefresh()
    {
        // Without a swipe_refresh view, no refresh gesture is wired.
        if (swipeRefresh == null) {
            return;
        }
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.color_cancel_inverse));
        swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.cmn_background));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MiscUtils.startStopWatch("refresh clicked");

                // Both counters restart at zero so totals from an earlier refresh cannot mix with
                // this one.
                expectedCount = 0;
                loadedCount = 0;
                // A single callback is shared by all tabs; each finish it reports adds one to
                // loadedCount.
                DownloadCallback callback = new DownloadCallback(TopPicksFragment.this);

                // Started with a listener, so this task populates the tabs and hides the
                // indicator when it finishes.
                if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                    // No tabs yet: reload the tab list itself
                    new TabListTask(new TabListCallback(TopPicksFragment.this))
                            .executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
                    return;
                }

                // Counting every added fragment before any load starts keeps a fast load from
                // reaching the total early. For example, with 3 tabs of which 2 are added,
                // expectedCount is 2 and the indicator hides after the second report.
                for (int i = 0; i < pagerAdapter.tabs.size(); i++) {
                    if (pagerAdapter.tabs.get(i).getFragment() != null && pagerAdapter.tabs.get(i)
                            .getFragment().isAdded()) {
                        expectedCount++;
                    }
                }

                for (int i = 0; i < pagerAdapter.tabs.size(); i++) {
                    Fragment fragment = pagerAdapter.tabs.get(i).getFragment();
                    // Each added tab fragment is cast to TabContent, so every tab fragment must
                    // implement it.
                    if (fragment != null && fragment.isAdded()) {
                        ((TabContent)fragment).loadContent(callback);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The helper is released when it exists and is ready (bound), so the next visit's
        // helper binds again and its tabs fetch when it connects.
        if (TopPicksServiceHelper.getInstance() != null
                && TopPicksServiceHelper.getInstance().isReady()) {
            if (TopPicksServiceHelper.getInstance() != null) {
                TopPicksServiceHelper.getInstance().release();
            }
        }

        // The current tab is stored before viewPager is set to null below, so the next onStart can
        // restore it.
        AppConfig.sSharedPreferences.edit().putInt("current_toppicks_tab",
                viewPager.getCurrentItem()).apply();
        pagerAdapter = null;
        viewPager = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            ((LauncherActivity)requireActivity())
                    .launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        }
        // Every item is reported as handled, not only menu_search.
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // savedTab is cleared so a remembered specified tab does not carry over to a later resume.
        hideRefreshIndicator();
        savedTab = -1;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, but the category argument is cleared on first read, so it takes
        // effect once.
        scrollToCategory();

        if (EspressoApp.getActivity() == null) {
            EspressoApp.setActivity(getActivity());
        }
        // The helper is obtained and bound on each resume; onDestroy releases it.
        TopPicksServiceHelper.obtainInstance(getActivity(), getLoaderManager()).bindService();
        if (TopPicksTabList.getInstance().isDeviceListChanged()) {
            EspressoAppManager.refreshTabList(getContext(), true);
        }

        if (created) {
            created = false;
        }

        // The tab announcement is repeated on every resume.
        announceTabForAccessibility();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        int initialTab = -1;
        if (arguments != null) {
            // A non-negative argument wins and is removed so it applies only once. For example, an
            // argument of 2 shows tab 2, and the next start reads the preference (default 0).
            initialTab = arguments.getInt(KEY_INITIAL_TAB, -1);
        }
        if (initialTab < 0) {
            initialTab = AppConfig.sSharedPreferences.getInt("current_toppicks_tab", 0);
        }
        else {
            arguments.remove(KEY_INITIAL_TAB);
        }

        // Returns -1 without consuming anything while the adapter does not exist yet, so a
        // specified tab waits for populateTabs.
        int specifiedIndex = consumeSpecifiedTabIndex();
        int show = specifiedIndex >= 0 ? specifiedIndex : initialTab;

        // The comparison must be made before setCurrentItem, which moves the current item.
        boolean isSameTab = viewPager.getCurrentItem() == show;

        viewPager.setCurrentItem(show);

        if (isSameTab) {
            // The page did not change, so onPageSelected is not called; notify the tab directly
            selectedTab = show;
            notifyTabVisibilityChanged(show, true);
        }

        // Stores initialTab rather than show, so the next populateTabs selects it once tabs are
        // delivered.
        pendingTab = initialTab;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        int index = viewPager.getCurrentItem();
        // The current tab is stored unless isTransparent asked for it to be kept.
        if (!keepTabOnStop) {
            AppConfig.sSharedPreferences.edit().putInt("current_toppicks_tab",
                    viewPager.getCurrentItem()).apply();
        }
        else {
            keepTabOnStop = false;
        }
    }

    @Override
    public void setArguments(Bundle args)
    {
        // super.setArguments is not called; the bundle lives only in the arguments field.
        arguments = args;
    }

    private void hideRefreshIndicator()
    {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Synchronized so that concurrent finish reports count correctly. The equality test fires only
     * on the report that reaches expectedCount, and the hide is posted to the UI thread.
     */
    public final synchronized void onTabLoadFinished()
    {
        loadedCount++;
        if (loadedCount == expectedCount && getActivity() != null && !getActivity()
                .isFinishing() && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    hideRefreshIndicator();
                }
            });
        }
    }

    public void refreshTabs()
    {
        // Calls refreshContent on each added tab without counting, so the refresh indicator is not
        // touched.
        if (pagerAdapter != null) {
            for (TopPicksTab tab : pagerAdapter.tabs) {
                if (tab.getFragment() != null && tab.getFragment().isAdded()) {
                    ((TabContent)tab.getFragment()).refreshContent();
                }
            }
        }
    }

    public final void populateTabs(ResultArray<Service> result)
    {
        // A null result comes from a failed TabListTask through onTabListDone, and it leaves the
        // pager unchanged.
        if (getActivity() == null || getActivity().isFinishing() || result == null) {
            return;
        }

        // The first delivery builds the adapter; later ones (the final delivery after a partial
        // one, or a refresh) update it in place.
        if (pagerAdapter == null || viewPager.getAdapter() == null) {
            pagerAdapter = new TopPicksPagerAdapter(getContext(), getChildFragmentManager(), result);
            viewPager.setAdapter(pagerAdapter);
        }
        else {
            pagerAdapter.updateServices(result);
            pagerAdapter.notifyDataSetChanged();
        }
        ((LauncherActivity)getActivity()).setupTabsWithPager(viewPager);
        showTabStrip();

        // Precedence is the current item, then pendingTab, then the specified tab. For example,
        // current 0, pendingTab 2 and a specified name at index 4 give 4, and pendingTab becomes
        // -1.
        int current = viewPager.getCurrentItem();
        if (pendingTab >= 0) {
            current = pendingTab;
            pendingTab = -1;
        }

        int specified = consumeSpecifiedTabIndex();
        if (specified >= 0) {
            current = specified;
        }

        // As in onStart: when the page does not change, onPageSelected is not called, so the tab
        // (the first one, on the first delivery) is told directly that it is shown. A delivery
        // may hold no tab yet.
        boolean isSameTab = viewPager.getCurrentItem() == current;
        // Switches the page without smooth scrolling.
        viewPager.setCurrentItem(current, false);
        if (isSameTab && current < pagerAdapter.getCount()) {
            selectedTab = current;
            notifyTabVisibilityChanged(current, true);
        }

        // Runs after the tabs exist, so a category request can match a tab title.
        scrollToCategory();

        MiscUtils.checkStopWatch("tab list download done");
    }

    public int getCurrentTabIndex()
    {
        return viewPager.getCurrentItem();
    }

    public Fragment getCurrentTabFragment()
    {
        // Gives null while the pager or adapter is absent, as before any delivery or after
        // onDestroy.
        return pagerAdapter == null || viewPager == null ? null :
                pagerAdapter.getItem(getCurrentTabIndex());
    }

    /**
     * Reads and removes the specified tab from the arguments; falls back to a remembered index once.
     */
    public final int consumeSpecifiedTabIndex()
    {
        // Nothing is consumed while the arguments or the adapter are missing, so a later call can
        // still resolve the name.
        if (arguments == null || pagerAdapter == null) {
            return -1;
        }

        String tab = arguments.getString(KEY_SPECIFIED_TAB);
        arguments.remove(KEY_SPECIFIED_TAB);

        if (!TextUtils.isEmpty(tab)) {
            // The resolved index is also kept in savedTab. For example, a name that resolves to 3
            // returns 3, and the next call without a name returns 3 once more and then resets
            // savedTab to -1.
            return savedTab = pagerAdapter.indexOfTab(tab);
        }
        else if (savedTab >= 0) {
            int result = savedTab;
            savedTab = -1;
            return result;
        }
        return -1;
    }

    public final void showTabStrip()
    {
        ((LauncherActivity)getActivity()).getTabLayout().setVisibility(View.VISIBLE);
    }

    public final void announceTabForAccessibility()
    {
        Context context = getActivity().getApplicationContext();
        AccessibilityManager am = (AccessibilityManager)context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With accessibility on, API 36 and later set the label as the pane title of the
        // fragment's view (skipped while there is no view); older versions send the same label as
        // an announcement event.
        if (am.isEnabled()) {
            if (AndroidCompatUtil.isApi36OrLater()) {
                View view = getView();
                if (view != null) {
                    ViewCompat.setAccessibilityPaneTitle(view, getText(R.string.IDMR_SBTA00218_PLAYSELECT_POPUPLABEL));
                }
            } else {
                AccessibilityEvent event = AccessibilityEvent.obtain();
                event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                event.setClassName(getClass().getName());
                event.setPackageName(context.getPackageName());
                event.getText()
                        .add(getText(R.string.IDMR_SBTA00218_PLAYSELECT_POPUPLABEL));
                am.sendAccessibilityEvent(event);
            }
        }
    }

    public void selectTabByName(String tabName)
    {
        // -1 leaves the page unchanged; the adapter must already exist.
        int index = pagerAdapter.indexOfTab(tabName);
        if (index != -1) {
            viewPager.setCurrentItem(index);
        }
    }

    public final void scrollToCategory()
    {
        if (arguments != null) {
            String category = arguments.getString(KEY_SCROLL_TO_CATEGORY);
            // The key is cleared even when no adapter exists yet, so the request is consumed by
            // the first call that sees the arguments.
            arguments.putString(KEY_SCROLL_TO_CATEGORY, null);
            if (!TextUtils.isEmpty(category) && pagerAdapter != null) {
                TopPicksTabList list = TopPicksTabList.getInstance();
                // Each page title is mapped to its service and then to a category name. The loop
                // goes on after a match, and each match selects its page and scrolls the tab at
                // selectedTab to the top.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    String title = (String)pagerAdapter.getPageTitle(i);
                    Service service = list.getTabServiceByName(title);
                    String cat = list.convertTabServiceToCategoryName(service);
                    if (cat != null && cat.equals(category)) {
                        viewPager.setCurrentItem(i);
                        TopPicksTab tab = pagerAdapter.tabs.get(selectedTab);
                        tab.onTabStarted();
                    }
                }
            }
            else {
                Objects.toString(pagerAdapter);
            }
        }
    }

    public void setupViewPager()
    {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // The previous tab is hidden before selectedTab moves; reversing the order would
                // hide the new tab instead.
                notifyTabVisibilityChanged(selectedTab, false);
                selectedTab = position;
                notifyTabVisibilityChanged(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Every scroll state change calls onTabStopped on the tab at selectedTab.
                onPageLeft();
            }
        });
        viewPager.setPageMargin(0);
        // Keeps one page on each side alive, so a refresh loads only the fragments that are
        // currently added.
        viewPager.setOffscreenPageLimit(1);

        // Use the cached tab list when present; download otherwise or when it has expired
        ResultArray<Service> array = TopPicksTabList.getInstance().getCachedTabList();
        // With no cache, the pager stays empty until the first delivery. With a cache, the tabs
        // show at once, and an expired cache also starts a download whose deliveries update them.
        if (array == null) {
            MiscUtils.checkStopWatch("starting tab list download");
            new TabListTask(new TabListCallback(this)).executeOnExecutor(
                    ThreadPoolExecutorWrapper.EXECUTOR, new Void[0]);
        }
        else {
            if (TopPicksTabList.getInstance().isTabListCacheExpired()) {
                new TabListTask(new TabListCallback(this)).executeOnExecutor(
                        ThreadPoolExecutorWrapper.EXECUTOR, new Void[0]);
            }
            pagerAdapter = new TopPicksPagerAdapter(getContext(), getChildFragmentManager(), array);
            viewPager.setAdapter(pagerAdapter);
            ((LauncherActivity)getActivity()).setupTabsWithPager(viewPager);
            showTabStrip();
        }
    }

    private void onPageLeft()
    {
        // The bounds check covers a selectedTab left outside the tab list after the list shrinks.
        if (selectedTab >= 0 && selectedTab < pagerAdapter.tabs.size()) {
            TopPicksTab tab = pagerAdapter.tabs.get(selectedTab);
            tab.onTabStopped();
        }
    }

    public final void notifyTabVisibilityChanged(int tabPosition, boolean isVisibleToUser)
    {
        String.format("tabVisibilityChanged : tabPosition[%s]", tabPosition);
        if (pagerAdapter != null) {
            // Only TopPicksFragment2 tabs receive visibility changes; other fragment types are
            // ignored.
            Fragment fragment = pagerAdapter.getItem(tabPosition);
            if (fragment != null && fragment instanceof TopPicksFragment2) {
                TopPicksFragment2 tab = (TopPicksFragment2)fragment;
                tab.setVisibleToUser(isVisibleToUser);
            }
        }
    }

    /**
     * Downloads the tab list off the UI thread and reports to its listener. onTabListPartial and
     * onTabListFailed come from the background thread; onTabListDone comes from onPostExecute on
     * the UI thread.
     */
    public static class TabListTask extends AsyncTask<Void, Integer, ResultArray<Service>>
    {
        public final TabListListener listener;

        public TabListTask(TabListListener listener)
        {
            this.listener = listener;
        }

        @Override
        public ResultArray<Service> doInBackground(Void... voids)
        {
            MiscUtils.checkStopWatch("ad json download starting in background");
            // Ad and promotion data are fetched first, still on the background thread.
            TopPicksTabList.getInstance().getAdJsonObject(true);
            PromotionBannerSelector.getInstance().refreshPromotion(true);

            ResultArray<Service> tabList = null;
            // One Response object is shared by the tab list fetch and every per-tab fetch.
            Response rsp = new Response();

            MiscUtils.checkStopWatch("tab list download starting in background for tab list ");
            tabList = TopPicksTabList.getInstance().getTabServiceList(rsp, true);

            // Success needs both the list and its items. The partial delivery goes out before the
            // per-tab fetches, so tabs can appear early, and onPostExecute later delivers the same
            // list again.
            if (tabList != null && tabList.items != null) {
                if (listener != null) {
                    listener.onTabListPartial(tabList);
                }

                // Download the service list of each tab
                int serviceListSize = tabList.size();
                TopPicksTabList itemManager = TopPicksTabList.getInstance();

                // Service lists are fetched one tab at a time, by index.
                for (int ii = 0; ii < serviceListSize; ii++) {
                    itemManager.getServiceListByTab(rsp, true, ii);

                    MiscUtils.checkStopWatch("tab list download done in background for each service ");
                }
            }
            else {
                if (listener != null) {
                    listener.onTabListFailed();
                }
                // Returning null makes the final onTabListDone leave the tabs as they are.
                tabList = null;
            }

            MiscUtils.checkStopWatch("tab list download done in background ");

            return tabList;
        }

        @Override
        public void onPostExecute(ResultArray<Service> result)
        {
            Objects.toString(result);
            MiscUtils.checkStopWatch("tab list download done outside ");

            if (listener != null) {
                listener.onTabListDone(result);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values)
        {
        }
    }

    /**
     * Receives TabListTask results, on the threads described for that task.
     */
    public interface TabListListener
    {
        void onTabListFailed();

        void onTabListPartial(ResultArray<Service> result);

        void onTabListDone(ResultArray<Service> result);
    }

    /**
     * Weak reference, so a pending tab load does not keep a destroyed fragment alive; a collected
     * fragment drops the report.
     */
    public static class DownloadCallback implements DownloadListener
    {
        public WeakReference<TopPicksFragment> fragmentRef;

        public DownloadCallback(TopPicksFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDownloadFinished()
        {
            TopPicksFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onTabLoadFinished();
            }
        }
    }

    /**
     * Carries one result to populateTabs when run on the UI thread.
     */
    public static class TabListDelivery implements Runnable
    {
        public WeakReference<TopPicksFragment> fragmentRef;

        public ResultArray<Service> result;

        public TabListDelivery(TopPicksFragment fragment, ResultArray<Service> result)
        {
            this.result = result;
            fragmentRef = new WeakReference<TopPicksFragment>(fragment);
        }

        @Override
        public void run()
        {
            TopPicksFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.populateTabs(result);
            }
        }
    }

    /**
     * Moves background results onto the UI thread, and only while the fragment still has an
     * activity.
     */
    public static class TabListCallback implements TabListListener
    {
        public WeakReference<TopPicksFragment> fragmentRef;

        public TabListCallback(TopPicksFragment fragment)
        {
            fragmentRef = new WeakReference<TopPicksFragment>(fragment);
        }

        @Override
        public void onTabListPartial(ResultArray<Service> result)
        {
            TopPicksFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new TabListDelivery(fragment, result));
            }
        }

        @Override
        public void onTabListFailed()
        {
            TopPicksFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // isAdded is checked when the runnable runs, because the fragment may
                        // detach after it is posted.
                        if (fragment.isAdded()) {
                            ToastUtil.showToast(fragment.getContext(),
                                    fragment.getString(R.string.IDMR_TEXT_CANT_CONNECT_SERVER),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
                // An empty list is delivered so that a pager still exists when the download
                // failed; tabs already shown are kept.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Checked when the runnable runs, so tabs delivered in the meantime are
                        // not replaced by the empty list.
                        if (fragment.pagerAdapter == null) {
                            new TabListDelivery(fragment, new ResultArray<Service>()).run();
                        }
                    }
                });
            }
        }

        @Override
        public void onTabListDone(ResultArray<Service> result)
        {
            TopPicksFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.populateTabs(result);
                // The indicator is hidden even when the result is null, which ends a refresh whose
                // download failed.
                fragment.hideRefreshIndicator();
            }
        }
    }

    /**
     * Contract for tab fragments: each loadContent call should report back through the listener so
     * onTabLoadFinished can reach expectedCount.
     */
    public interface TabContent
    {
        void loadContent(DownloadListener listener);

        void refreshContent();
    }
}
