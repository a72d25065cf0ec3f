/*
 * Hosts a pager of recorded-title tabs, one per genre, which subclasses fill through createTabs
 * and addTab. It keeps the selected tab, the options menu and a spinning refresh item in step with
 * recording updates. onCreate builds the tab list and adapter, and onActivityCreated wires the
 * pager and adds the filter bar and download progress fragments. onResume reselects the tab whose
 * genre id onPause saved in shared preferences. Recording notifications, content changes, and
 * download and storage broadcasts are registered in matching lifecycle pairs and lead to handler
 * messages or list reloads. The genre and currentPosition fields together track the selection and
 * are kept across tab list rebuilds.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.RecTitleNotification;
import com.draratro.tvsideview.common.recording.RecordingEventListener;
import com.draratro.tvsideview.common.recording.manager.RecordingManager;
import com.draratro.tvsideview.common.recording.db.RecordingContract;
import com.draratro.tvsideview.common.recording.title.TitleGroupChecker;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.telvalin.TransferBroadcastActions;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.recording.RecordingNotifier;
import com.draratro.tvsideview.functions.recording.title.tabs.TitleInfo;
import com.draratro.tvsideview.functions.recording.title.tabs.TitleTabPagerAdapter;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.ui.viewpagertabsfragment.PageInfo;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.util.ScreenUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract  class GenreSelectorBaseFragment extends FunctionFragment implements View.OnTouchListener, TitleListBaseFragment.SelectionListener {

    static final String TAG4 = GenreSelectorBaseFragment.class.getSimpleName();

    /**
     * Serves as the handler code for a delayed reload, the function id, and the fallback pager
     * index in refreshFreeSpace.
     */
    private final int TAB_FIRST_INDEX = 0;
    /**
     * Handler code for an immediate filter-driven update; sendFilterMessage drops any pending
     * code-0 reload before sending it.
     */
    private final int MSG_UPDATE      = 1;
    /**
     * Delay in milliseconds before a notification-triggered reload, so notifications arriving
     * within 500 ms collapse into one message.
     */
    private final int DELAY_MS        = 500;

    private final int MSG_UPDATE_DONE  = 1;

    protected TitleTabManager tabHelper;

    protected FrameLayout           rootLayout;
    protected LocalBroadcastManager localBroadcastManager;

    protected View marginView;

    protected FilteredBarFragment filteredBar;
    protected DownloadProgressBarFragment downloadProgressBar;

    /**
     * Genre id of the selected tab; set from tabs on refresh and searched for in hideFreeSpace and
     * findGenreTabIndex.
     */
    int genre = 0;

    private static final String FILTER_EXTRA = "isFilter";

    /**
     * True while the current list is in selection mode (see setSelectionMode); it makes updateTabs
     * leave the tab set alone.
     */
    protected boolean updating;

    private final StorageReceiver storageReceiver = new StorageReceiver();
    protected DetailViewPager    pager;
    protected TitleTabPagerAdapter adapter;
    /**
     * The same list the adapter was built with; createTabs fills it and updateTabList refills it
     * from the adapter.
     */
    protected ArrayList<TitleInfo> tabs;
    MenuItem                     refreshItem;
    /**
     * When true, onCreateOptionsMenu starts the refresh animation even if no update is running.
     */
    boolean                      showRefresh   = false;
    Context                      appContext;
    /**
     * Pager index matching genre; clamped to the last tab when the tab list shrinks.
     */
    protected int                currentPosition;
    protected AlertDialog        dialog;
    private Animation refreshAnimation;

    private final ViewPager.OnPageChangeListener pageChangeListener = new GenrePageChangeListener(this);


    final int refreshOrder = 100;


    private final RecordingEventListener recordListener    = new RecordingChangeListener(this);
    protected final UpdateSequence.Listener    sequenceListener  = new RecListUpdateListener(this);
    private final ContentObserver              contentObserver   = new RecordingContentObserver(this, new Handler());
    private final BroadcastReceiver            downloadReceiver  = new DownloadNotifyReceiver(this);
    private final BroadcastReceiver mountReceiver   = new MountStorageReceiver(this);

    final Handler handler = new TitleListHandler(this);
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new TitleLoaderCallbacks(this);

    public GenreSelectorBaseFragment() {
        super();
    }

    /**
     * Registered on the activity in getGroupCount and unregistered in onDestroy, so it lives past
     * the view; a filter-off broadcast queues an immediate filter update.
     */
    private class StorageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendFilterMessage(true);
        }
    }

    /**
     * Answers the notifier's refresh requests and its visibility and progress checks through the
     * enclosing fragment.
     */
    protected class RecordNotifier extends RecordingNotifier {

        public RecordNotifier(int functionId, Activity activity) {
            super(functionId, activity);
        }

        @Override
        protected void onRefreshRequested() {
            GenreSelectorBaseFragment.this.getDeleteConfirmMessageId();
        }

        @Override
        protected boolean isScreenVisible() {
            return GenreSelectorBaseFragment.this.isVisible();
        }

        @Override
        protected boolean isUpdateInProgress() {
            return GenreSelectorBaseFragment.this.getDeleteFinishMessageId();
        }

        @Override
        public void onNotify(RecTitleNotification result, DeviceRecord recDevice) {
            Logger.d(TAG4, "onNotify() result: " + result);

            super.onNotify(result, recDevice);

            // Post a delayed reload unless one is already pending
            if (!handler.hasMessages(TAB_FIRST_INDEX) && !handler.hasMessages(MSG_UPDATE)) {
                // Example: for two notifications 100 ms apart, only the first posts a code-0
                // message, because the second finds it pending; the reload runs once, 500 ms after
                // the first.
                Message m = new Message();
                m.what = TAB_FIRST_INDEX;
                handler.sendMessageDelayed(m, DELAY_MS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();

        // The tab manager gets the application context, which outlives this fragment's activity.
        tabHelper = new TitleTabManager(appContext, this);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());

        updating = false;

        // Must run here, because getGroupCount, called from onActivityCreated, hands the adapter
        // built here to the pager.
        getGenreTab();

        setHasOptionsMenu(true);
        showRefresh = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the view from onCreateView, which exists by this point.
        getGroupCount();
    }

    /**
     * The empty list is created first because createTabs fills it through addTab; the adapter then
     * receives that same list along with the child fragment manager.
     */
    private void getGenreTab() {
        tabs = new ArrayList<TitleInfo>();

        createTabs();

        adapter = new TitleTabPagerAdapter(getChildFragmentManager(), tabs, getContext());
    }

    /**
     * Pairs the page fragment and title with a genre id, the id later used to save, restore and
     * locate the selected tab.
     */
    protected void addTab(Fragment fragment, String title, int id) {
        tabs.add(new TitleInfo(new PageInfo(fragment, title), id));
    }

    /**
     * Subclasses add their genre tabs here with addTab; it runs once, from onCreate.
     */
    protected abstract void createTabs();

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:reclist";
    }

    @Override
    protected int getFunctionId() {
        return TAB_FIRST_INDEX;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so it can be placed inside the FrameLayout that becomes the
        // fragment's root.
        View view = inflater.inflate(getLayoutId(), container, false);
        marginView = view.findViewById(R.id.margin_view);

        // Wrap the inflated view in a FrameLayout
        rootLayout = new FrameLayout(getActivity());
        rootLayout.addView(view);

        return rootLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection after detaching; a missing field or refused access is only logged, and
            // detaching goes on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            Logger.logException(e);
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        }
    }

    /**
     * Wires the pager to the adapter, loads the refresh animation, adds the bar fragments and
     * registers storageReceiver; it runs once from onActivityCreated, matching the single
     * unregister in onDestroy.
     */
    protected void getGroupCount() {
        pager = (DetailViewPager) getView().findViewById(R.id.detail_pager);
        pager.setAdapter(adapter);
        // Keeps every tab page alive off screen, so switching tabs does not rebuild lists;
        // updateTabList resets the limit when the tab count changes.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setOnPageChangeListener(pageChangeListener);

        // Swiping between tabs is enabled only on phone-sized screens.
        if (!ScreenUtil.isPhoneScreen(getContext()))
            pager.setPagingEnabled(false);
        else
            pager.setPagingEnabled(true);

        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        filteredBar = new FilteredBarFragment();
        downloadProgressBar = new DownloadProgressBarFragment();

        t.replace(R.id.filter_on_layout, filteredBar);
        t.replace(R.id.download_progress, downloadProgressBar);

        // commitAllowingStateLoss lets the replacement go through even after the activity has
        // saved its state.
        t.commitAllowingStateLoss();

        IntentFilter filter = new IntentFilter(FilteredBarFragment.filterOffAction);
        getActivity().registerReceiver(storageReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootLayout = null;
    }

    @Override
    protected void onReleaseResources() {
        super.onReleaseResources();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The update manager gets this fragment's listener and notifier here; onStop releases them
        // with unregister().
        UpdateManager m = UpdateManager.getInstance();
        m.setListener(new UpdateStateListener(this));
        m.register(getActivity(), new RecordNotifier(0, getActivity()));

        // Goes through the local broadcast manager, so only in-process transfer broadcasts arrive;
        // it is unregistered in onStop.
        localBroadcastManager.registerReceiver(mountReceiver, TransferBroadcastActions.createIntentFilter());
        Logger.i(TAG4, "External Storage :mMountStorageBroadcastReceiver register");
    }

    @Override
    public void onResume() {
        super.onResume();

        RecordingManager rm = RecordingManager.getInstance(getActivity());
        // The listener, content observer and download receiver are active only while resumed;
        // onPause removes each of them.
        rm.addListener(recordListener);

        getActivity().getContentResolver().registerContentObserver(RecordingContract.CONTENT_URI, false, contentObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY");
        filter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY");
        filter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
        filter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
        getActivity().registerReceiver(downloadReceiver, filter);

        // Reselects the tab saved by onPause, or the first tab when the saved genre is no longer
        // present.
        int index = onSdCardUnmounted();
        pager.setCurrentItem(index);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getContentResolver().unregisterContentObserver(contentObserver);

        RecordingManager rm = RecordingManager.getInstance(getActivity());
        rm.removeListener(recordListener);

        getActivity().unregisterReceiver(downloadReceiver);
        // Saves the genre id rather than the index, so the same genre reopens even if tabs were
        // added or removed; commit() writes synchronously.
        TitleInfo curTab = tabs.get(pager.getCurrentItem());
        AppConfig.sSharedPreferences.edit().putInt("rec_list_last_opened_tab", curTab.getGenreId()).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        UpdateManager.getInstance().unregister();

        localBroadcastManager.unregisterReceiver(mountReceiver);
        Logger.i(TAG4, "External Storage :mMountStorageBroadcastReceiver unregister");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        final Activity activity = getActivity();
        // Pairs with the registration in getGroupCount.
        activity.unregisterReceiver(storageReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.d(TAG4, "onCreateOptionsMenu");
        // Cleared first so items from an earlier build do not pile up.
        menu.clear();
        // The menu is built only when the current tab page exists; otherwise it stays empty.
        TitleListBaseFragment fragment = refreshFreeSpace();
        if (fragment != null) {
            inflater.inflate(R.menu.rocorded_list_menu, menu);

            fragment.onCreateOptionsMenu(menu, inflater);

            // Posts a RefreshItemResetter only when refreshItem is already set, so on the first
            // build it does nothing.
            getFunctionCategory();

            refreshItem = menu.findItem(R.id.menu_id_refresh);
            // Adds the refresh item with order 100 when the inflated menu lacks it.
            if (refreshItem == null) {
                refreshItem = menu.add(0, R.id.menu_id_refresh, refreshOrder, com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
            }
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            refreshItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_refresh_white);

            // Title grouping menu is only offered for "jp"
            if (ChannelsUtils.getCountryCode().equals("jp")) {
                // The title resource follows the current grouping setting: the _OFF text when
                // grouping is enabled, the _ON text otherwise.
                if (RecordedTitleUtil.isGroupDisplayEnabled(appContext)) {
                    menu.findItem(R.id.menu_id_title_group).setTitle(com.draratro.beamly.R.string.IDMR_TEXT_GROUP_DISPLAY_OFF);
                } else {
                    menu.findItem(R.id.menu_id_title_group).setTitle(com.draratro.beamly.R.string.IDMR_TEXT_GROUP_DISPLAY_ON);
                }
            } else {
                menu.removeItem(R.id.menu_id_title_group);
            }

            if (!TelvaLinUtil.isSupported(getActivity())) {
                menu.removeItem(R.id.menu_id_transfer);
            }

            // Restarts the spinning refresh icon on a menu rebuilt during an update, which
            // clearing the menu would otherwise lose.
            if (showRefresh || getDeleteFinishMessageId()) {
                getDeleteErrorMessageId();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger.d(TAG4, "onPrepareOptionsMenu");

        TitleListBaseFragment fragment = refreshFreeSpace();
        if (fragment != null) {
            fragment.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.d(TAG4, "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();

        // Stops the spin and drops the action view, so getDeleteErrorMessageId can set it again on
        // the next menu.
        if (refreshItem != null) {
            if (refreshItem.getActionView() != null) {
                refreshItem.getActionView().clearAnimation();
                refreshItem.setActionView(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG4, "onOptionsItemSelected");

        // The current tab page gets the item first; only items it does not consume are handled
        // here.
        TitleListBaseFragment fragment = refreshFreeSpace();
        if (fragment != null && fragment.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
        case R.id.menu_id_refresh:
            if (getActivity() != null) {
                // A second refresh while one is running only shows a toast and breaks, so the
                // method returns false.
                if (getDeleteFinishMessageId()) {
                    Logger.d(TAG4, "updating now.");
                    Logger.toast(getActivity(), "updating...");
                    break;
                }

                // Remembers the visible tab's genre so hideFreeSpace can reselect it after the
                // refreshed tab list is rebuilt.
                genre = tabs.get(currentPosition).getGenreId();

                // Start the update sequence for the recording devices
                List<DeviceRecord> targets = DeviceRecordUtil.getDeviceRecords(getActivity(), getDeviceCategory());

                Logger.d(TAG4, "recDevices(category = " + getDeviceCategory() + ") : " + targets.size());

                UpdateSequence.start(getActivity(), targets, sequenceListener, UpdateSequence.SequenceType.RecList);

                // Starts the spinner, now that the sequence is running.
                getDeleteErrorMessageId();
                return true;
            }
            // Reached only without an activity; the method then returns false.
            break;

        case R.id.menu_id_filter:
            if (getActivity() != null) {
                filteredBar.openFilterActivity();
                return true;
            }
            break;

        case R.id.menu_id_device_info:
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), RecDeviceInfoActivity.class);
                getActivity().startActivity(intent);
                return true;
            }
            break;
        }
        return false;
    }

    private DeviceRecordUtil.FuntionCategory getDeviceCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_TITLE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewpager_tabs_rectitle_fragment;
    }

    /**
     * Applies the tab manager's current tab set without forcing a rebuild.
     */
    protected void setListEnabled(boolean enabled) {
        List<TitleInfo> groupCache = tabHelper.getTitleInfos();
        updateTabs(enabled, groupCache, false);
    }

    /**
     * Without an activity nothing happens. In selection mode the tab set is left alone: enabling
     * does nothing, and disabling reloads only the visible list. Otherwise the tab set is
     * refreshed, the filter bar is shown only when TitleGroupChecker reports active, and the
     * visible list is reloaded.
     */
    protected void updateTabs(boolean enabled, List<TitleInfo> groupCache, boolean isGroupChanged) {
        if (getActivity() == null) {
            return;
        }

        if (updating) {
            if (enabled || adapter == null || pager == null) {
                // nothing
            } else {
                Logger.d(TAG4, "mCurrentPosition " + currentPosition);
                Logger.d(TAG4, "CurrentPosition " + pager.getCurrentItem());
                TitleListBaseFragment fragment = refreshFreeSpace();
                if (fragment != null) {
                    fragment.reloadList();
                }
            }
        } else {
            updateTabList(isGroupChanged, groupCache);

            if (!TitleGroupChecker.isActive(appContext)) {
                filteredBar.hide();
            } else {
                filteredBar.show();
            }

            TitleListBaseFragment fragment = refreshFreeSpace();
            if (fragment != null) {
                fragment.reloadList();
            }
        }
    }

    /**
     * True while a recording-list update sequence runs or the recording manager reports an update;
     * used to block a second refresh and to drive the spinner.
     */
    protected boolean getDeleteFinishMessageId() {
        return UpdateSequence.isRunning(UpdateSequence.SequenceType.RecList) || RecordingManager.getInstance(appContext).isUpdating();
    }

    /**
     * Sets the spinner action view and starts the animation only while an update runs and
     * refreshItem exists. An existing action view or a missing animation returns early, so
     * repeated calls start one spin.
     */
    protected void getDeleteErrorMessageId() {
        if (!getDeleteFinishMessageId()) {
            Logger.d(TAG4, "update not now ");
        } else {
            if (refreshItem != null) {
                if (refreshItem.getActionView() != null || refreshAnimation == null) {
                    return;
                }
                refreshItem.setActionView(R.layout.action_bar_refresh);
                refreshItem.getActionView().startAnimation(refreshAnimation);
            }
        }
    }

    /**
     * On a refresh request, logs while an update runs; otherwise it posts the refresh item reset.
     */
    protected void getDeleteConfirmMessageId() {
        if (getDeleteFinishMessageId()) {
            Logger.d(TAG4, "update now ");
        } else {
            getFunctionCategory();
        }
    }

    /**
     * runOnUiThread runs the reset at once when already on the UI thread and posts it otherwise;
     * nothing happens before the menu has created refreshItem, or without an activity.
     */
    protected void getFunctionCategory() {
        if (refreshItem != null) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new RefreshItemResetter(this));
            }
        }
    }

    /**
     * Any dialog still showing is dismissed first, so at most one is on screen; when the fragment
     * is not visible, no new dialog is shown.
     */
    protected void showErrorDialog(int messageId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (isVisible()) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            String message = getResources().getString(messageId);
            b.setMessage(message);
            b.setCancelable(true);
            b.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            dialog = b.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * With forceSetAdapter true, the tabs are rebuilt even when tabHelper reports no change.
     */
    protected void reloadAllTabs(boolean forceSetAdapter) {
        updateTabList(forceSetAdapter, tabHelper.getTitleInfos());
    }

    /**
     * Rebuilds the tabs when tabHelper reports that the set differs from the adapter's for the
     * current grouping mode, or when forced; the offscreen limit is reset either way.
     */
    protected void updateTabList(boolean forceUpdate, List<TitleInfo> groupCache) {
        if (tabHelper.isChanged(adapter.getTitleInfos(), groupCache, isTitleGroupEnabled()) || forceUpdate) {
            pager.resetPages();

            Logger.d(TAG4, "before update : current select genre [" + genre + "]");
            Logger.d(TAG4, "before update : current select position [" + currentPosition + "]");

            // The adapter takes the new infos and the current pager index; tabs is then refilled
            // from the adapter, so both hold the same order.
            adapter.setTitleInfos(groupCache, pager.getCurrentItem());
            tabs.clear();
            tabs.addAll(adapter.getTitleInfos());

            // Example: position 4 with three tabs left becomes 2; with no tabs it becomes -1.
            if (currentPosition >= tabs.size()) {
                currentPosition = tabs.size() - 1;
            }

            // Both selection fields are saved and written back after notifyDataSetChanged, so no
            // change made during that call survives.
            int mSaveCurrentPosition = currentPosition;
            int mSaveCurrentGenre = genre;

            adapter.notifyDataSetChanged();

            currentPosition = mSaveCurrentPosition;
            genre = mSaveCurrentGenre;

            // With grouping enabled, the activity's tab layout loses its tab selection listener,
            // gets a layout listener and is rebound to the pager; then the tab for genre is
            // reselected.
            if (isTitleGroupEnabled()) {
                Logger.d(TAG4, "updating : hasTabs()");
                ((TvSideViewActivity) getActivity()).getTabLayout().setOnTabSelectedListener(null);
                ((TvSideViewActivity) getActivity()).getTabLayout().getViewTreeObserver().addOnGlobalLayoutListener(new TabGlobalLayoutListener(this));
                ((TvSideViewActivity) getActivity()).setupWithViewPager(pager);
                hideFreeSpace();
            }
        }

        pager.setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * Selects the tab whose genre id equals genre, falling back to index 0 when none matches, and
     * moves the pager there without animation.
     */
    private void hideFreeSpace() {
        int mLastCurrentPosition = currentPosition;

        currentPosition = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (genre == tabs.get(i).getGenreId()) {
                currentPosition = i;
                break;
            }
        }

        int genreBackup = genre;

        pager.setCurrentItem(currentPosition, false);

        // When the selection moves to 0 from another position, onPageSelected is called directly,
        // because ViewPager reports a selection only when its current item changes, and it may
        // already be at 0.
        if (currentPosition != mLastCurrentPosition) {
            if (currentPosition == 0) {
                pageChangeListener.onPageSelected(currentPosition);
            }
        }

        // Any genre change made while the page was being selected is undone, so genre keeps the
        // value searched for.
        if (genre != genreBackup) {
            Logger.d(TAG4, "updating::positionGenreChanged");
            genre = genreBackup;
        }
    }

    /**
     * Entering selection mode sets updating, which makes updateTabs leave the tab set alone until
     * selection mode ends.
     */
    @Override
    public void setSelectionMode(boolean isSelectionMode, int checkedItem) {
        if (getActivity() != null) {
            updating = isSelectionMode;
            filteredBar.setSelectionMode(isSelectionMode);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    /**
     * Returns the index of the tab whose genre id onPause saved. Example: for genres [0, 3, 7], a
     * saved id of 7 gives 2; an id matching no tab gives 0.
     */
    private int onSdCardUnmounted() {
        int index = 0;
        final int tab = AppConfig.sSharedPreferences.getInt("rec_list_last_opened_tab", 0);
        for (TitleInfo info : tabs) {
            if (info.getGenreId() == tab) {
                index = tabs.indexOf(info);
                break;
            }
        }

        return index;
    }

    /**
     * Returns the page fragment of the visible tab, or of tab 0 before the pager is wired; callers
     * null-check the result.
     */
    final TitleListBaseFragment refreshFreeSpace() {
        int current = TAB_FIRST_INDEX;
        if (pager != null) {
            current = pager.getCurrentItem();
        }
        return (TitleListBaseFragment) adapter.getItem(current);
    }

    /**
     * Drops any pending delayed reload (code 0) and sends a code-1 message at once, carrying the
     * isFilter flag in its data.
     */
    private void sendFilterMessage(boolean filterChange) {
        handler.removeMessages(TAB_FIRST_INDEX);
        Message m = new Message();
        m.what = MSG_UPDATE;
        Bundle b = new Bundle();
        b.putBoolean(FILTER_EXTRA, filterChange);
        m.setData(b);
        handler.sendMessage(m);
    }

    /**
     * Returns the index just before the first tab whose genre id exceeds genre, but never below 0.
     * Example: for genres [0, 3, 7], genre 5 gives 1; genre 8 finds no larger id and gives the
     * last index, 2; an empty adapter gives -1.
     */
    final int findGenreTabIndex() {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getTitleInfos().get(i).getGenreId() > genre) {
                return i == 0 ?
                        0 : i - 1;
            }
        }

        return adapter.getCount() - 1;
    }
}
