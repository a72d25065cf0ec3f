/*
 * Hosts a pager of recorded-title list pages, one tab per group, and keeps it in step with
 * recording changes. Subclasses fill the tabs in populateTabs during onCreate, before the adapter
 * is built, and the pager is bound to that adapter in onActivityCreated. From onStart to onStop
 * the fragment holds a local update receiver, a content observer on RecordingContract.CONTENT_URI
 * and a receiver for four download actions. onStart also restores the last opened tab, whose group
 * id onPause stores in shared preferences. Menu calls and refreshes go to the list fragment on the
 * current page, and updateList3 rebuilds the pages when the factory's tab list has changed, unless
 * a list reports that it is loading.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.recording.broadcast.RecordingBroadcastActions;
import com.draratro.tvsideview.common.recording.db.RecordingContract;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.recording.title.DownloadProgressBarFragment;
import com.draratro.tvsideview.functions.recording.title.tab.TitleInfo;
import com.draratro.tvsideview.functions.recording.title.tab.TitleTabPagerAdapter;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewpagertabsfragment.PageInfo;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SelectionListener so that list pages can report their loading state through
 * onSelectionChanged. onTouch returns false, so the touch events it receives are not consumed.
 */
public abstract class TelvaLinGenreSelectorBaseFragment extends FunctionFragment
        implements View.OnTouchListener, TelvaLinListBaseFragment.SelectionListener {

    /**
     * Read once in onCreate. The value is saved as the sort type and then removed from the
     * arguments, so a recreated fragment does not save it again.
     */
    private static final String ARGUMENT_KEY_SORT_TYPE = "argument_key_sort_type";

    static final String TAG = TelvaLinGenreSelectorBaseFragment.class.getSimpleName();

    private final int initialPage = 0;

    private final int delayMillis = 500;

    /**
     * Page list that changeAdapter refills from the adapter's items, so an index here matches a
     * pager position. onPause and getLastOpenedTabIndex rely on that match to map positions to
     * group ids.
     */
    protected ArrayList<TitleInfo> tabItems;

    protected TitleTabPagerAdapter pagerAdapter;

    protected DetailViewPager viewPager;

    /**
     * Page that changeAdapter tries to restore after a rebuild. It is reset to 0 when it is at or
     * past the new page count.
     */
    protected int selectedIndex;

    protected TelvaLinListFactory fragmentProvider;

    private Context appContext;

    protected View marginView;

    /**
     * Set through onSelectionChanged. While it is true, updateList3 skips both the rebuild and the
     * refresh.
     */
    protected boolean isListLoading;

    /**
     * Wraps the inflated layout so that its content can be swapped later without replacing the
     * fragment's root view.
     */
    protected FrameLayout rootLayout;

    protected DownloadProgressBarFragment downloadProgressFragment;

    protected LocalBroadcastManager localBroadcastManager;

    private final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

    /**
     * The observer and both receivers are created once for each fragment. They are registered in
     * onStart and removed in onStop, so each start is matched by exactly one stop.
     */
    private final ContentObserver contentObserver = new DeviceRecordReceiver(this, new Handler());

    private final BroadcastReceiver localReceiver = new RecordUpdateTask(this);

    private final BroadcastReceiver dtcpReceiver = new DtcpReceiver(this);

    final Handler handler = new ProgressHandler(this);

    public TelvaLinGenreSelectorBaseFragment() {
        super();
    }

    /**
     * Puts the sort type into a fragment's arguments before that fragment is created. A null
     * bundle is ignored, and onCreate consumes the value.
     */
    public static void setSortType(Bundle args, int type) {

        if (args != null) {
            args.putInt(ARGUMENT_KEY_SORT_TYPE, type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate called");

        appContext = getActivity().getApplicationContext();

        fragmentProvider = new TelvaLinListFactory(appContext, this);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());

        isListLoading = false;

        Bundle args = getArguments();

        if (args != null && args.containsKey(ARGUMENT_KEY_SORT_TYPE)) {

            int type = args.getInt(ARGUMENT_KEY_SORT_TYPE);

            RecordedTitleUtil.saveSortType(getActivity(), type);

            args.remove(ARGUMENT_KEY_SORT_TYPE);
        }

        // Must run here rather than in onActivityCreated, because initViewPager sets the pager's
        // adapter and its offscreen limit from what this builds.
        initTabs();

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Logger.debug(TAG, "onActivityCreated called");

        initViewPager();
    }

    private void initTabs() {

        // Starts from a fresh list on each call. populateTabs appends to it through addTab, and
        // the adapter is then built from it.
        tabItems = new ArrayList<TitleInfo>();

        populateTabs();

        pagerAdapter = new TitleTabPagerAdapter(getChildFragmentManager(), tabItems, getContext());
    }

    /**
     * The groupId tags the tab. It is what onPause saves and what getLastOpenedTabIndex searches
     * for.
     */
    protected void addTab(Fragment fragment, String title, int groupId) {
        tabItems.add(new TitleInfo(new PageInfo(fragment, title), groupId));
    }

    protected abstract void populateTabs();

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:wirelesstransferlist";
    }

    @Override
    protected int getFunctionId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreateView called");

        // Inflated without attaching it to the container. The FrameLayout returned below becomes
        // the fragment's actual root.
        View view = inflater.inflate(getLayoutId(), container, false);

        marginView = view.findViewById(R.id.margin_view);

        rootLayout = new FrameLayout(getActivity());
        rootLayout.addView(view);

        return rootLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.debug(TAG, "onDetach called");

        // Clear the private child FragmentManager reference through reflection
        try {
            java.lang.reflect.Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Each of these failures is only logged, so detaching goes on even if the field cannot
            // be found or set.
            Logger.error(e);
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        } catch (IllegalAccessException e) {
            Logger.error(e);
        }
    }

    protected void initViewPager() {
        Logger.debug(TAG, "initViewPager called");

        viewPager = (DetailViewPager)getView().findViewById(R.id.detail_pager);
        viewPager.setAdapter(pagerAdapter);

        // With the limit equal to the page count, every page stays created once the pager has
        // built it. With 5 tabs and the limit at 5, no page is ever dropped.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Swiping and the activity's tabs are enabled only on phone screens. On other screens
        // paging is switched off.
        if (ScreenUtil.isPhoneScreen(getContext()) == false) {
            viewPager.setPagingEnabled(false);
        } else {
            viewPager.setPagingEnabled(true);
            ((TvSideViewActivity)getActivity()).showTabs(viewPager);
        }

        // The progress bar is placed through the parent fragment manager, not the child one.
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        downloadProgressFragment = new DownloadProgressBarFragment();

        transaction.replace(R.id.download_progress, downloadProgressFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.debug(TAG, "onDestroyView called");

        // Released here so that the views are not held after they are destroyed. onCreateView
        // builds a new wrapper.
        rootLayout = null;
    }

    @Override
    protected void resetActionBar() {

        super.resetActionBar();

        Logger.debug(TAG, "resetActionBar called");
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.debug(TAG, "onStart called");

        // Every registration made here is undone in onStop, so these two methods must change
        // together.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RecordingBroadcastActions.ACTION_UPDATE);
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        getActivity().getContentResolver().registerContentObserver(RecordingContract.CONTENT_URI, false,
                contentObserver);

        IntentFilter dtcpIntentFilter = new IntentFilter();
        dtcpIntentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY");
        dtcpIntentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY");
        dtcpIntentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
        dtcpIntentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
        getActivity().registerReceiver(dtcpReceiver, dtcpIntentFilter);

        // Restores the tab that onPause saved. This needs viewPager, so onActivityCreated must
        // already have run.
        viewPager.setCurrentItem(getLastOpenedTabIndex());
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume called");

        // Only the visible page is refreshed on resume.
        TelvaLinListBaseFragment fragment = getCurrentListFragment();

        if (fragment != null) {
            fragment.refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug(TAG, "onPause called");

        // The group id is saved instead of the index, so the tab can still be found after the page
        // list changes. For example, group 3 sits at index 2 in tabs [0,1,3]; once group 1 is
        // removed, getLastOpenedTabIndex returns 1.
        TitleInfo item = tabItems.get(viewPager.getCurrentItem());
        AppConfig.sSharedPreferences.edit()
                .putInt("odekake_transfer_list_last_opened_tab", item.getGroupId()).commit();
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.debug(TAG, "onStop called");

        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        localBroadcastManager.unregisterReceiver(localReceiver);
        getActivity().unregisterReceiver(dtcpReceiver);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy called");

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Logger.debug(TAG, "onAttach called");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Logger.debug(TAG, "onCreateOptionsMenu");

        // Clears the items other fragments added, inflates the base menu and lets the current page
        // add its own items. It then drops four entries. The four removals happen only when there
        // is a current page.
        menu.clear();

        inflater.inflate(R.menu.rocorded_list_menu, menu);

        Fragment fragment = getCurrentListFragment();

        if (fragment != null) {

            fragment.onCreateOptionsMenu(menu, inflater);

            menu.removeItem(R.id.menu_id_transfer);
            menu.removeItem(R.id.menu_id_filter);
            menu.removeItem(R.id.menu_id_device_info);
            menu.removeItem(R.id.menu_id_title_group);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        Logger.debug(TAG, "onPrepareOptionsMenu");

        Fragment fragment = getCurrentListFragment();

        if (fragment != null) {
            fragment.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {

        Logger.debug(TAG, "onDestroyOptionsMenu");

        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.debug(TAG, "onOptionsItemSelected");

        Fragment fragment = getCurrentListFragment();

        if (fragment != null) {
            fragment.onOptionsItemSelected(item);
        }

        // Returns false even after forwarding, so the selection is never reported as handled here.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewpager_tabs_rectitle_fragment;
    }

    /**
     * Does nothing when the fragment is detached or while isListLoading is true. Otherwise it
     * rebuilds the pages if needed and refreshes the current page.
     */
    public void updateList3() {

        Logger.debug(TAG, "updateList call ");

        if (getActivity() != null) {
            if (isListLoading == false) {
                changeAdapter(false);

                TelvaLinListBaseFragment fragment = getCurrentListFragment();

                if (fragment != null) {
                    fragment.refreshList();
                }
            }
        }
    }

    /**
     * Rebuilds the pages only when the factory's list differs from the adapter's items or when
     * first is true. tabItems is then refilled from the adapter so that indexes stay aligned. For
     * example, with selectedIndex 4 and a new list of 3 pages, the selection falls back to page 0.
     * The offscreen limit is refreshed on every call.
     */
    protected void changeAdapter(boolean first) {

        Logger.debug(TAG, "changeAdapter call ");

        List fragmentList = fragmentProvider.getTabList();

        if (fragmentProvider.hasTabListChanged(pagerAdapter.getItems(), fragmentList) || first) {

            Logger.debug(TAG, "newList : " + fragmentList.size());

            viewPager.clearPages();

            pagerAdapter.setItems(fragmentList, viewPager.getCurrentItem());

            tabItems.clear();
            tabItems.addAll(pagerAdapter.getItems());

            pagerAdapter.notifyDataSetChanged();

            if (selectedIndex < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(selectedIndex);
            } else {
                selectedIndex = 0;
                viewPager.setCurrentItem(0);
            }

            if (shouldShowTabs()) {
                ((TvSideViewActivity)getActivity()).showTabs(viewPager);
            }
        }

        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    /**
     * Records the state only while the fragment is attached. The subclass extends this method to
     * lock paging while a list is loading.
     */
    @Override
    public void onSelectionChanged(boolean loading, int requestCode) {

        if (getActivity() != null) {
            isListLoading = loading;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * A linear scan for the stored group id. When nothing is stored or no tab has that id, it
     * returns index 0. For example, a stored 3 with tabs for groups 0, 2 and 3 gives index 2.
     */
    protected int getLastOpenedTabIndex() {

        int lastOpenedTabType = AppConfig.sSharedPreferences.getInt(
                "odekake_transfer_list_last_opened_tab", 0);

        for (TitleInfo item : tabItems) {
            if (item.getGroupId() == lastOpenedTabType) {
                return tabItems.indexOf(item);
            }
        }

        return 0;
    }

    private TelvaLinListBaseFragment getCurrentListFragment() {
        // Falls back to page 0 before the pager exists. The cast requires every page to be a
        // TelvaLinListBaseFragment.
        int index = viewPager != null ? viewPager.getCurrentItem() : 0;

        return (TelvaLinListBaseFragment)pagerAdapter.getItem(index);
    }
}
