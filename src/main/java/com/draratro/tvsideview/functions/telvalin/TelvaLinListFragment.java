/*
 * Hosts a paged list of recorded-title fragments for the transfer screen, one pager page per
 * PageItem in tabs. A subclass fills tabs through populateTabs and addTab during onCreate, and
 * onActivityCreated then wires the pager to the adapter built from them. onStart registers the
 * receivers and the content observer and onStop removes them; those sources end in
 * refreshCurrentPage, which rebuilds tabs through TransferTabLoader and reloads the visible page.
 * The tab's stored index, not its pager position, is saved to shared preferences in onPause and
 * mapped back to a position in onStart.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.util.ScreenUtil;

import app.recording.RecordingColumns;
import app.recording2.RecordListChangeNotifier;
import app.recording3.TransferProgressFragment;
import app.pager.PageItem;
import app.pager.RecordPagerAdapter;
import detail.pager.TabEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The loader is given this fragment as the SelectionListener for every page it keeps, so selection
 * mode on any page reaches onSelectionChanged here; onTouch returns false, so touches are never
 * consumed.
 */
public abstract class TelvaLinListFragment
        extends FunctionFragment
        implements RecordedTitleListFragment.SelectionListener,
        View.OnTouchListener {
    public static final String TAG = "i";
    /**
     * onCreate reads the same literal key, and putSortType writes it.
     */
    public static final String ARG_SORT_TYPE = "argument_key_sort_type";
    /**
     * Ordered by pager position; each PageItem's getIndex is the value saved to preferences and
     * compared by the loader, not the position.
     */
    public ArrayList<PageItem> tabs;
    public FrameLayout frameLayout;
    public View contentView2;
    public LocalBroadcastManager localBroadcastManager;
    public Context appContext;
    /**
     * True while a page reports selection mode through onSelectionChanged; refreshCurrentPage
     * returns early while it is set.
     */
    public boolean suspended;
    public final int initialTabIndex = 0;
    public final int refreshDelayMs = 500;
    public TransferProgressFragment currentPage;
    public TransferTabLoader tabLoader;
    public DetailViewPager viewPager;
    public RecordPagerAdapter pagerAdapter;
    public final ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last position passed to onPageSelected; updateTabs selects it again after a rebuild.
     */
    public int currentTabIndex;
    public final ContentObserver contentObserver;
    public final BroadcastReceiver actionReceiver;
    public final BroadcastReceiver downloadReceiver;
    /**
     * Created in the constructor, so it runs on the looper of the thread that built the fragment;
     * message what=0 means a pending delayed refresh.
     */
    public final Handler handler;

    /**
     * A null bundle is ignored; onCreate saves the value and then removes the key.
     */
    public static void putSortType(Bundle dest, int sortQueryKey) {
        if (dest == null) {
            return;
        }
        dest.putInt("argument_key_sort_type", sortQueryKey);
    }

    /**
     * Maps the saved tab index back to a pager position, e.g. tabs with indices [5, 3, 9] and a
     * saved 9 give position 2; a saved index that no tab has, or nothing saved, gives 0.
     */
    public int getLastOpenedTabIndex() {
        SharedPreferences prefs = AppConfig.sSharedPreferences;
        int lastOpenedTabIndex = prefs.getInt("odekake_transfer_list_last_opened_tab", 0);
        for (PageItem t : this.tabs) {
            if (t.getIndex() != lastOpenedTabIndex) continue;
            return this.tabs.indexOf(t);
        }
        return 0;
    }

    public TelvaLinListFragment() {
        this.pageChangeListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                RecordedTitleListFragment listFragment;
                // The page is told it became visible before the position is recorded; with no
                // adapter only the position is stored.
                if (TelvaLinListFragment.this.pagerAdapter != null && (listFragment = (RecordedTitleListFragment)TelvaLinListFragment.this.pagerAdapter.getItem(position)) != null) {
                    listFragment.onBecomeVisible();
                }
                TelvaLinListFragment.this.currentTabIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        // Debounces database changes: changes at 0, 100 and 300 ms leave one message 0 due at 500
        // ms, so there is a single refresh.
        this.contentObserver = new ContentObserver(new Handler()){

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (!TelvaLinListFragment.getHandler(TelvaLinListFragment.this).hasMessages(0)) {
                    Message msg = new Message();
                    msg.what = 0;
                    TelvaLinListFragment.getHandler(TelvaLinListFragment.this).sendMessageDelayed(msg, 500L);
                }
            }
        };
        this.actionReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                TelvaLinListFragment.getLogTag();
                if (action.equals(RecordListChangeNotifier.ACTION_LIST_CHANGE)) {
                    TelvaLinListFragment.getLogTag();
                    // A pending delayed refresh will reload anyway, so the list-change broadcast
                    // refreshes at once only when none is queued.
                    if (!TelvaLinListFragment.getHandler(TelvaLinListFragment.this).hasMessages(0)) {
                        TelvaLinListFragment.this.refreshCurrentPage();
                    }
                }
            }
        };
        this.downloadReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                TelvaLinListFragment.getLogTag();
                // Any other action returns early; for the four download actions only the log tag
                // is read, and no refresh follows.
                if (!action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY") && !action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY") && !action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY") && !action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY")) {
                    return;
                }
                TelvaLinListFragment.getLogTag();
            }
        };
        this.handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                TelvaLinListFragment.getLogTag();
                switch (msg.what) {
                    // Only message 0 is handled; any other what value is ignored.
                    case 0: {
                        TelvaLinListFragment.this.refreshCurrentPage();
                        break;
                    }
                }
            }
        };
    }

    @Override
    public int getLayoutResource() {
        return R.layout.telva_lin_list_fragment_layout1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader and the local broadcast manager get the application context, which outlives
        // the activity.
        this.appContext = this.getActivity().getApplicationContext();
        this.tabLoader = new TransferTabLoader(this.appContext, this);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
        this.suspended = false;
        Bundle args = this.getArguments();
        // The sort key is saved once and then removed from the arguments, so a later onCreate with
        // the same Bundle does not save it again.
        if (args != null && args.containsKey("argument_key_sort_type")) {
            int sortKey = args.getInt("argument_key_sort_type");
            RecordedTitleUtil.saveTransferSortKey(this.getActivity(), sortKey);
            args.remove("argument_key_sort_type");
        }
        // initTabs must run before onActivityCreated, because setupViewPager uses the pagerAdapter
        // it creates.
        this.initTabs();
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is wrapped in a new FrameLayout, which becomes the fragment's root
        // view and is released in onDestroyView.
        View view = inflater.inflate(this.getLayoutResource(), container, false);
        this.contentView2 = view.findViewById(R.id.content_view2);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
        this.frameLayout = new FrameLayout(this.getActivity());
        this.frameLayout.addView(view);
        return this.frameLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.frameLayout = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because setupViewPager reads getView(), which exists only after onCreateView.
        this.setupViewPager();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void setupViewPager() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.getView().findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
        this.viewPager = (DetailViewPager)this.getView().findViewById(R.id.view_pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With the offscreen limit equal to the page count, no page is torn down when the user
        // swipes away from it.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        // On phone screens swiping is on and the toolbar tabs follow the pager; on other screens
        // paging is turned off.
        if (ScreenUtil.isPhoneScreen(this.getContext())) {
            this.viewPager.setPagingEnabled(true);
            ((ToolbarActivity)this.getActivity()).setupTabsWithPager(this.viewPager);
        } else {
            this.viewPager.setPagingEnabled(false);
        }
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.telva_lin_list_fragment_id1, this.currentPage = new TransferProgressFragment());
        // commitAllowingStateLoss does not throw if state was already saved, but the replacement
        // may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and refilled, then the current page adds its items, and the four
        // removals run last so those items stay hidden whatever the page inflated.
        menu.clear();
        inflater.inflate(R.menu.telva_lin_list_fragment_menu1, menu);
        RecordedTitleListFragment currentFragment = this.getCurrentPage();
        if (currentFragment == null) {
            return;
        }
        currentFragment.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.menu_wireless_transfer);
        menu.removeItem(R.id.telva_lin_list_fragment_id3);
        menu.removeItem(R.id.telva_lin_list_fragment_id2);
        menu.removeItem(R.id.menu_grouping_option);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        RecordedTitleListFragment currentFragment = this.getCurrentPage();
        if (currentFragment == null) {
            return;
        }
        currentFragment.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        RecordedTitleListFragment currentFragment = this.getCurrentPage();
        if (currentFragment == null) {
            return false;
        }
        // The page's own result is dropped and false is returned, so the item is still passed on
        // to other handlers.
        currentFragment.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public void updateActionBarTitle() {
        super.updateActionBarTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        RecordedTitleListFragment currentFragment = this.getCurrentPage();
        if (currentFragment == null) {
            return;
        }
        // The visible page reloads its list on every resume.
        currentFragment.reloadList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Needs viewPager from setupViewPager; the tab's stored index is saved, not its position,
        // so the tab is found again when the tab order changes.
        PageItem currentTab = this.tabs.get(this.viewPager.getCurrentItem());
        AppConfig.sSharedPreferences.edit().putInt("odekake_transfer_list_last_opened_tab", currentTab.getIndex()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RecordListChangeNotifier.ACTION_LIST_CHANGE);
        this.localBroadcastManager.registerReceiver(this.actionReceiver, intentFilter);
        // Each registration here has an unregister call in onStop, and the two must stay paired.
        this.getActivity().getContentResolver().registerContentObserver(RecordingColumns.CONTENT_URI, false, this.contentObserver);
        IntentFilter intentFilterDl = new IntentFilter();
        intentFilterDl.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY");
        intentFilterDl.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY");
        intentFilterDl.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
        intentFilterDl.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
        // From API 33 the overload that takes a flags argument is used.
        if (AndroidCompatUtil.isApi33OrLater()) {
            this.getActivity().registerReceiver(this.downloadReceiver, intentFilterDl, 4);
        } else {
            this.getActivity().registerReceiver(this.downloadReceiver, intentFilterDl);
        }
        // The saved tab is selected on each start, after the receivers are registered.
        this.viewPager.setCurrentItem(this.getLastOpenedTabIndex());
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
        this.localBroadcastManager.unregisterReceiver(this.actionReceiver);
        this.getActivity().unregisterReceiver(this.downloadReceiver);
    }

    public void refreshCurrentPage() {
        // Nothing happens when the fragment has no activity or a page is in selection mode.
        if (this.getActivity() == null || this.suspended) return;
        // Passing false rebuilds the pager only when the loader reports a changed tab set.
        this.updateTabs(false);
        RecordedTitleListFragment currentPage = this.getCurrentPage();
        if (currentPage != null) {
            currentPage.reloadList();
        }
    }

    @Override
    public void onBecomeVisible() {
        // The current page is used without a null check, so the adapter must have a page at the
        // current position.
        this.getCurrentPage().onBecomeVisible();
    }

    @Override
    public boolean isPendingFlag() {
        return this.getCurrentPage().isPendingFlag();
    }

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:wirelesstransferlist";
    }

    @Override
    public void onSelectionChanged(boolean on, int backCount) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // suspended follows the flag both ways; backCount is not used.
        this.suspended = on;
    }

    private void initTabs() {
        // populateTabs fills this list through addTab before the adapter is built from it.
        this.tabs = new ArrayList<PageItem>();
        this.populateTabs();
        this.pagerAdapter = new RecordPagerAdapter(this.getChildFragmentManager(), this.tabs, this.getContext());
    }

    public abstract void populateTabs();

    /**
     * tabIndex becomes the PageItem index used for the preference round trip and for change
     * checks.
     */
    public void addTab(Fragment fragment, String title, int tabIndex) {
        this.tabs.add(new PageItem(new TabEntry(fragment, title), tabIndex));
    }

    public void updateTabs(boolean force) {
        List<PageItem> newTabs = this.tabLoader.buildTabs();
        // force rebuilds even when the loader sees the same tab indices.
        if (this.tabLoader.hasTabsChanged(this.pagerAdapter.getItems(), newTabs) || force) {
            newTabs.size();
            this.viewPager.clearTexts();
            // Stale tab texts are cleared first, then the adapter takes the new items along with
            // the current pager position.
            this.pagerAdapter.updateItems(newTabs, this.viewPager.getCurrentItem());
            this.tabs.clear();
            // tabs is refilled from the adapter, so positions in tabs match pager positions after
            // the rebuild.
            this.tabs.addAll(this.pagerAdapter.getItems());
            this.pagerAdapter.notifyDataSetChanged();
            // A remembered position beyond the new page count resets to 0, e.g. currentTabIndex 4
            // with 3 pages selects page 0.
            if (this.currentTabIndex < this.pagerAdapter.getCount()) {
                this.viewPager.setCurrentItem(this.currentTabIndex);
            } else {
                this.currentTabIndex = 0;
                this.viewPager.setCurrentItem(this.currentTabIndex);
            }
            // When shouldSkipNavigation() returns true, the toolbar tabs are bound to the pager
            // again to match the new pages.
            if (this.shouldSkipNavigation()) {
                ((ToolbarActivity)this.getActivity()).setupTabsWithPager(this.viewPager);
            }
        }
        // Runs on every call, so the offscreen limit always tracks the current page count.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
    }

    public final RecordedTitleListFragment getCurrentPage() {
        // Before the pager exists, position 0 is used; each adapter item must be a
        // RecordedTitleListFragment for the cast to work.
        int currentTabIndex = this.viewPager != null ? this.viewPager.getCurrentItem() : 0;
        return (RecordedTitleListFragment)this.pagerAdapter.getItem(currentTabIndex);
    }

    /**
     * Static accessor used by the anonymous observer and receivers to reach this fragment's
     * handler.
     */
    public static Handler getHandler(TelvaLinListFragment fragment) {
        return fragment.handler;
    }

    public static String getLogTag() {
        return TAG;
    }

}
