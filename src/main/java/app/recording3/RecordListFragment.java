/*
 * Shows recorded titles as a pager of genre tabs and runs pull-to-refresh syncs of recordings from
 * devices. On start, the update manager is started and a loader restart is posted to the handler.
 * The cursor loader reports which tab types have titles, and onLoadFinished passes the filtered
 * tab list to updateRecordList, which rebuilds tabs through updateTabs and reloads the front page.
 * Content changes, sync results and filter broadcasts all feed the same handler, and a 500 ms
 * delay merges bursts of reloads. The refresh spinner is tied to isSyncing: it is only turned on
 * while a sync runs and only turned off when none does.
 */
package app.recording3;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.recording.title.RecDeviceInfoActivity;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.util.ScreenUtil;

import app.content2.MediaMountReceiver;
import app.content2.StorageDirectories;
import app.pager.PageItem;
import app.pager.RecordPagerAdapter;
import app.recording.RecordingColumns;
import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import app.recording.errors.ReservationErrorHandler;
import app.recording.query.RecordingAvailability;
import app.recording.query.RecordingQuery;
import app.recording2.TitleManager;
import detail.pager.TabEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses provide the tabs through createTabs, which runs in onCreate before the pager adapter
 * exists.
 */
public abstract class RecordListFragment extends FunctionFragment implements GenreTabPage.SyncStateListener, View.OnTouchListener, GenreTabPage.TabContentListener {
    public static final String TAG = "e";
    public static final String KEY_IS_FILTER = "isFilter";
    public FrameLayout rootLayout;
    /**
     * Mirrors the adapter's items after each updateTabs; currentPosition and pager positions index
     * into this list.
     */
    public ArrayList<PageItem> tabItems;
    public Context appContext;
    /**
     * Pager position of the selected tab; updateTabs clamps it to the last tab when the list
     * shrinks.
     */
    public int currentPosition;
    public DetailViewPager viewPager;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecordingFilterFragment filterFragment;
    public TransferProgressFragment progressFragment;
    public RecordPagerAdapter pagerAdapter;
    public AlertDialog errorDialog;
    /**
     * Builds, filters and compares tab lists; created in onCreate with this fragment as both of
     * its listeners.
     */
    public GenreTabManager recordListLoader;
    public View emptyView;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Set only through onSelectionModeChanged; while true, updateRecordList leaves the tabs
     * untouched.
     */
    public boolean selectionMode;
    public final int messageReload = 0;
    public final int messageRestartLoader = 1;
    public final int reloadDelay = 500;
    public final int loaderId = 1;
    /**
     * PageItem index of the tab that should be in front, kept apart from the position so that tab
     * can be found again after positions shift.
     */
    public int foregroundGenreId = 0;
    public final FilterReceiver filterReceiver = new FilterReceiver();
    /**
     * Follows RecordingUpdateManager's start and finish events; onCreateOptionsMenu reads it to
     * restore the spinner.
     */
    public boolean isUpdating = false;
    /**
     * Also called directly from selectForegroundTab, so it must work for a position the pager did
     * not report.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int i) {
            // Records both the position and the genre of the new tab so a later rebuild can return
            // to the same genre.
            RecordListFragment.this.currentPosition = i;
            RecordListFragment.this.foregroundGenreId = RecordListFragment.this.tabItems.get(i).getIndex();
            if (RecordListFragment.this.pagerAdapter != null) {
                // Only the selected page is active, reloaded and given the shared swipe layout;
                // every other page is deactivated so at most one page drives the spinner.
                for (int i2 = 0; i2 < RecordListFragment.this.pagerAdapter.getCount(); i2++) {
                    GenreTabPage genreTabPage = (GenreTabPage) RecordListFragment.this.pagerAdapter.getItem(i2);
                    if (genreTabPage != null) {
                        if (i2 == i) {
                            genreTabPage.setActive(true);
                            genreTabPage.reloadData();
                            genreTabPage.setSwipeRefresh(RecordListFragment.this.swipeRefreshLayout);
                        } else {
                            genreTabPage.setActive(false);
                        }
                    }
                }
            }
        }
    };
    public final int offscreenPageLimit = 100;
    /**
     * Registered with TitleManager from onResume to onPause only.
     */
    public final RecordingCallback recordingCallback = new RecordingCallback() {
        @Override
        public void onRecordingChanged(RecordingKey recordingKey, DeviceRecord deviceRecord) {
        }

        @Override
        public void onFinish() {
            // Posts a loader restart so the tabs reflect the finished sync; stopRefreshing still
            // keeps the spinner while other sync work is pending.
            RecordListFragment.this.sendLoadMessage(false);
            RecordListFragment.this.stopRefreshing();
        }

        @Override
        public void onStart() {
            RecordListFragment.this.startRefreshIfSyncing();
        }
    };
    public final UpdateSequence.SequenceCallback sequenceCallback = new UpdateSequence.SequenceCallback() {
        @Override
        public void onComplete() {
        }

        // Splits the sequence result by device: initialized devices are synced by uuid, others are
        // passed with their result code, and entries with neither are dropped.
        @Override
        public void onResult(List<UpdateSequence.DeviceEntry> list) {
            RecordingUpdateManager.getInstance().markUpdated();
            ArrayList<String> arrayList = new ArrayList<>();
            Map<DeviceRecord, RecordingKey> hashMap = new HashMap<>();
            // Example: three entries, one Initialized, one with a result code, one with a null
            // code, give one uuid and one map entry, and the callback expects 1 + 1 = 2 results.
            for (UpdateSequence.DeviceEntry deviceEntry : list) {
                if (deviceEntry.finalState == UpdateSequence.DeviceState.Initialized) {
                    arrayList.add(deviceEntry.record.getUuid());
                } else if (deviceEntry.resultCode != null) {
                    hashMap.put(deviceEntry.record, deviceEntry.resultCode);
                }
            }
            // syncWithMap is skipped when both collections are empty, so the spinner is stopped
            // here instead.
            if (arrayList.isEmpty() && hashMap.isEmpty()) {
                RecordListFragment.this.stopRefreshing();
            } else if (RecordListFragment.this.getActivity() != null) {
                TitleManager.getInstance(RecordListFragment.this.appContext).syncWithMap(arrayList, hashMap, new RecordListTaskCallback(arrayList.size() + hashMap.size(), RecordListFragment.this.getActivity()));
            }
        }

        @Override
        public void onCancel() {
            RecordListFragment.this.stopRefreshing();
        }
    };
    /**
     * Runs on a Handler made on the thread that creates the fragment, so onChange and the reload
     * it queues share that looper.
     */
    public final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Changes during a sync are ignored because the sync's own finish posts a loader
            // restart.
            if (!RecordListFragment.this.isSyncing()) {
                // Debounce: while a reload is queued, further changes within its 500 ms fold into
                // it.
                if (!RecordListFragment.this.handler.hasMessages(0)) {
                    Message message = new Message();
                    message.what = 0;
                    RecordListFragment.this.handler.sendMessageDelayed(message, 500L);
                }
            }
        }
    };
    /**
     * Registered from onResume to onPause; only the front page reloads, and other pages reload
     * when they are selected.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY") || action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY") || action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY") || action.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY")) {
                GenreTabPage u = RecordListFragment.this.getCurrentPage();
                if (u != null) {
                    u.reloadData();
                }
            }
        }
    };
    /**
     * Registered on the local broadcast manager from onStart to onStop.
     */
    public final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.draratro.tvsideview.dtcpplayer.action.SD_MEDIA_EJECT")) {
                // A missing extra gives -1, which is passed to isCurrentStorage as is; the page is
                // told only when the index matches the current storage.
                int intExtra = intent.getIntExtra("extra_storage_index", -1);
                if (StorageDirectories.getInstance().isCurrentStorage(context, intExtra)) {
                    GenreTabPage u = RecordListFragment.this.getCurrentPage();
                    if (u != null) {
                        u.onStorageEjected();
                    }
                }
            } else if (action.equals("com.draratro.tvsideview.dtcpplayer.action.SD_MEDIA_MOUNTED")) {
                int intExtra2 = intent.getIntExtra("extra_storage_index", -1);
                if (StorageDirectories.getInstance().isCurrentStorage(context, intExtra2)) {
                    GenreTabPage u2 = RecordListFragment.this.getCurrentPage();
                    if (u2 != null) {
                        u2.onStorageMounted();
                    }
                }
            }
        }
    };
    // Message 0 reloads the list, message 1 restarts the tab loader.
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message 0 is sent delayed by the observers, message 1 immediately by
            // sendLoadMessage.
            switch (message.what) {
                case 0:
                    RecordListFragment.this.reloadRecordList(false);
                    return;
                case 1:
                    // getLoaderManager needs an attached fragment, so a restart arriving after
                    // detach is dropped.
                    if (RecordListFragment.this.isAdded()) {
                        // The message bundle becomes the loader args, carrying the filter flag
                        // into onCreateLoader.
                        RecordListFragment.this.getLoaderManager().restartLoader(1, message.getData(), RecordListFragment.this.loaderCallbacks);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Holds the flag of the latest onCreateLoader so onLoadFinished can pass it to
        // updateRecordList.
        public boolean isFilter;

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Args without the key count as an unfiltered load.
            if (bundle.containsKey(KEY_IS_FILTER)) {
                this.isFilter = bundle.getBoolean(KEY_IS_FILTER);
            } else {
                this.isFilter = false;
            }
            return RecordingQuery.buildGroupedQueryByAvailability(RecordListFragment.this.getActivity().getApplicationContext()).createLoaderWithSelection(RecordListFragment.this.getActivity().getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            List<Integer> arrayList = new ArrayList<>();
            // Keeps column 0 of each row whose column 1 is positive; rows (2,5), (3,0), (7,1) give
            // [2, 7].
            while (cursor.moveToNext()) {
                if (cursor.getInt(1) > 0) {
                    arrayList.add(Integer.valueOf(cursor.getInt(0)));
                }
            }
            cursor.close();
            GenreTabManager manager = RecordListFragment.this.recordListLoader;
            // Only tab entries whose type is in that list are kept.
            List<PageItem> tabEntries = manager.filterTabsByType(arrayList, manager.buildTabEntries());
            // A rebuild is forced only when the set of tab types differs from the tabs now shown.
            if (RecordListFragment.this.recordListLoader.hasSameTabTypes(RecordListFragment.this.tabItems, tabEntries)) {
                RecordListFragment.this.updateRecordList(this.isFilter, tabEntries, false);
            } else {
                RecordListFragment.this.updateRecordList(this.isFilter, tabEntries, true);
            }
            // If the rebuild moved the wanted genre off the current position, the pager jumps to
            // the nearest tab via getCurrentTabIndex.
            if (RecordListFragment.this.currentPosition >= 0 && RecordListFragment.this.foregroundGenreId != RecordListFragment.this.tabItems.get(RecordListFragment.this.currentPosition).getIndex()) {
                RecordListFragment.this.viewPager.setCurrentItem(RecordListFragment.this.getCurrentTabIndex());
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Registered in initViews and unregistered in onDestroy; it posts a restart flagged as a
     * filter change, so in selection mode the front page is not reloaded.
     */
    public class FilterReceiver extends BroadcastReceiver {
        public FilterReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RecordListFragment.this.sendLoadMessage(true);
        }
    }

    /**
     * Error handler that gets the expected result count from its creator: 0 from onStart, the
     * device count from a sync.
     */
    public class RecordListTaskCallback extends ReservationErrorHandler {
        public RecordListTaskCallback(int i, Activity activity) {
            super(i, activity);
        }

        @Override
        public boolean isBusy() {
            return RecordListFragment.this.isSyncing();
        }

        @Override
        public boolean isCurrentPageOwner() {
            return RecordListFragment.this.isVisible();
        }

        @Override
        public void onResult(RecordingKey recordingKey, DeviceRecord deviceRecord) {
            super.onResult(recordingKey, deviceRecord);
            // A queued reload or restart will load anyway, so a new delayed reload is queued only
            // when neither is pending.
            if (!RecordListFragment.this.handler.hasMessages(0) && !RecordListFragment.this.handler.hasMessages(1)) {
                Message message = new Message();
                message.what = 0;
                RecordListFragment.this.handler.sendMessageDelayed(message, 500L);
            }
        }

        @Override
        public void resetErrors() {
            // Stops the spinner only if no sync is still active, per stopRefreshing.
            RecordListFragment.this.stopRefreshing();
        }
    }

    /**
     * Category used to pick the device records that a pull-to-refresh syncs.
     */
    private DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_TITLE;
    }

    /**
     * Maps the stored genre index back to a pager position; saved 7 with tab indices [0, 3, 7]
     * gives 2, and an index with no tab gives 0.
     */
    private int getSavedTabIndex() {
        int savedIndex = AppConfig.sSharedPreferences.getInt("rec_list_last_opened_tab", 0);
        for (PageItem pageItem : this.tabItems) {
            if (pageItem.getIndex() == savedIndex) {
                return this.tabItems.indexOf(pageItem);
            }
        }
        return 0;
    }

    /**
     * The int becomes the PageItem index, the value compared with foregroundGenreId and saved on
     * pause.
     */
    public void addTab(Fragment fragment, String str, int i) {
        this.tabItems.add(new PageItem(new TabEntry(fragment, str), i));
    }

    public void refreshTabs(boolean forceRebuild) {
        updateTabs(forceRebuild, this.recordListLoader.buildTabEntries());
    }

    /**
     * Rebuilds only when the tab manager sees a change or forceRebuild is set; the offscreen limit
     * is refreshed either way.
     */
    public void updateTabs(boolean forceRebuild, List<PageItem> list) {
        if (this.recordListLoader.hasTabsChanged(this.pagerAdapter.getItems(), list, shouldSkipNavigation()) || forceRebuild) {
            this.viewPager.clearTexts();
            // The adapter gets the current pager item with the new list, and tabItems is then
            // refilled from the adapter so both hold the same order.
            this.pagerAdapter.updateItems(list, this.viewPager.getCurrentItem());
            this.tabItems.clear();
            this.tabItems.addAll(this.pagerAdapter.getItems());
            // Keeps the position in range; an empty list leaves -1.
            if (this.currentPosition >= this.tabItems.size()) {
                this.currentPosition = this.tabItems.size() - 1;
            }
            // notifyDataSetChanged can trigger page selection, which overwrites the position and
            // genre, so both are saved and put back afterwards.
            int savedPosition = this.currentPosition;
            int genreId = this.foregroundGenreId;
            this.pagerAdapter.notifyDataSetChanged();
            this.currentPosition = savedPosition;
            this.foregroundGenreId = genreId;
            // The tab layout's listener is cleared before the pager is linked again, and a
            // one-shot layout listener selects the current tab once the tab count matches the
            // adapter, then removes itself.
            if (shouldSkipNavigation()) {
                ((ToolbarActivity) getActivity()).getTabLayout().setOnTabSelectedListener((TabLayout.OnTabSelectedListener) null);
                ((ToolbarActivity) getActivity()).getTabLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (RecordListFragment.this.getActivity() != null) {
                            TabLayout tabLayout = ((ToolbarActivity) RecordListFragment.this.getActivity()).getTabLayout();
                            if (tabLayout.getTabCount() == RecordListFragment.this.pagerAdapter.getCount()) {
                                tabLayout.setScrollPosition(RecordListFragment.this.currentPosition, 0.0f, true);
                                tabLayout.getTabAt(RecordListFragment.this.currentPosition).select();
                            }
                            tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                ((ToolbarActivity) getActivity()).setupTabsWithPager(this.viewPager);
                selectForegroundTab();
            }
        }
        // Keeping every page alive means off-screen pages keep their state and can be reached
        // through getItem in pageChangeListener.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
    }

    public abstract void createTabs();

    /**
     * Returns the last position whose index is not above foregroundGenreId, which finds the
     * nearest tab only if indices ascend. With [0, 3, 7], genre 5 stops at 7 and returns 1, genre
     * 9 returns 2, and genre -1 returns 0.
     */
    public final int getCurrentTabIndex() {
        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
            if (this.pagerAdapter.getItems().get(i).getIndex() > this.foregroundGenreId) {
                return i == 0 ? 0 : i - 1;
            }
        }
        return this.pagerAdapter.getCount() - 1;
    }

    /**
     * Falls back to position 0 before the pager exists; the cast requires every adapter item to be
     * a GenreTabPage.
     */
    public final GenreTabPage getCurrentPage() {
        ViewPager pager = this.viewPager;
        int position = pager != null ? pager.getCurrentItem() : 0;
        return (GenreTabPage) this.pagerAdapter.getItem(position);
    }

    /**
     * While any sync is active the spinner stays, so one source finishing does not hide another's
     * progress.
     */
    public void stopRefreshing() {
        if (isSyncing()) {
            return;
        }
        setRefreshing(false);
    }

    /**
     * createTabs must fill tabItems before the adapter is built from that list.
     */
    public final void initTabs() {
        this.tabItems = new ArrayList<>();
        createTabs();
        this.pagerAdapter = new RecordPagerAdapter(getChildFragmentManager(), this.tabItems, getContext());
    }

    /**
     * Uses getCurrentPage, so the adapter from initTabs must already exist.
     */
    public final void setupSwipeRefresh() {
        if (this.swipeRefreshLayout == null) {
            return;
        }
        getCurrentPage().setSwipeRefresh(this.swipeRefreshLayout);
        this.swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.pull_refresh_color1));
        this.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.pull_refresh_bkcolor));
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with a sync already running starts nothing new and leaves the spinner as
                // it is.
                if (RecordListFragment.this.getActivity() == null) {
                    return;
                }
                if (RecordListFragment.this.isSyncing()) {
                    return;
                }
                // Remembers the shown genre so the same tab can be restored after the sync
                // rebuilds the tabs.
                RecordListFragment.this.foregroundGenreId = RecordListFragment.this.tabItems.get(RecordListFragment.this.currentPosition).getIndex();
                List<DeviceRecord> recordsForCategory = DeviceRecordUtil.getRecordsForCategory(RecordListFragment.this.getActivity(), RecordListFragment.this.getFunctionCategory());
                UpdateSequence.startInteractive(RecordListFragment.this.getActivity(), recordsForCategory, RecordListFragment.this.sequenceCallback, UpdateSequence.SequenceType.RecList);
                // The spinner comes on only if the sequence or TitleManager now reports work.
                RecordListFragment.this.startRefreshIfSyncing();
            }
        });
    }

    /**
     * Needs getView, so it runs from onActivityCreated after onCreateView has built the layout.
     */
    public void initViews() {
        this.viewPager = (DetailViewPager) getView().findViewById(R.id.pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        // Swiping between tabs is allowed only on phone-sized screens.
        if (!ScreenUtil.isPhoneScreen(getContext())) {
            this.viewPager.setPagingEnabled(false);
        } else {
            this.viewPager.setPagingEnabled(true);
        }
        this.swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        setupSwipeRefresh();
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        this.filterFragment = new RecordingFilterFragment();
        this.progressFragment = new TransferProgressFragment();
        beginTransaction.replace(R.id.filter_panel_holder, this.filterFragment);
        beginTransaction.replace(R.id.progress_panel_holder, this.progressFragment);
        // Allowing state loss avoids an exception if state was already saved when this runs.
        beginTransaction.commitAllowingStateLoss();
        IntentFilter intentFilter = new IntentFilter(RecordingFilterFragment.ACTION_FILTER_OFF);
        if (AndroidCompatUtil.isApi33OrHigher()) {
            getActivity().registerReceiver(this.filterReceiver, intentFilter, 4);
        } else {
            getActivity().registerReceiver(this.filterReceiver, intentFilter);
        }
    }

    /**
     * True while the interactive RecList sequence runs or TitleManager still has pending work;
     * every spinner decision here goes through it.
     */
    public boolean isSyncing() {
        return UpdateSequence.isActive(UpdateSequence.SequenceType.RecList) || TitleManager.getInstance(this.appContext).hasPending();
    }

    /**
     * Finds the position of foregroundGenreId and falls back to 0 when that genre has no tab.
     */
    public final void selectForegroundTab() {
        final int previousPosition = this.currentPosition;
        this.currentPosition = 0;
        for (int i = 0; i < this.tabItems.size(); i++) {
            if (this.foregroundGenreId == this.tabItems.get(i).getIndex()) {
                this.currentPosition = i;
                break;
            }
        }
        final int genreId = this.foregroundGenreId;
        this.viewPager.setCurrentItem(this.currentPosition, false);
        // On a fall back to 0 from another position, onPageSelected is called directly so the
        // first page is activated and reloaded.
        if (this.currentPosition != previousPosition && this.currentPosition == 0) {
            this.pageChangeListener.onPageSelected(this.currentPosition);
        }
        // onPageSelected may have replaced the genre with the first tab's, so the wanted genre is
        // put back for the next rebuild.
        if (this.foregroundGenreId != genreId) {
            this.foregroundGenreId = genreId;
        }
    }

    /**
     * Posted to the layout's queue so the change runs on its UI thread; with no layout nothing
     * happens.
     */
    public final void setRefreshing(final boolean refreshing) {
        View layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    RecordListFragment.this.swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Any open dialog is dismissed first so at most one shows; a new one appears only while the
     * fragment is visible, using the string resource id given.
     */
    public void showErrorDialog(int i) {
        if (this.errorDialog != null && this.errorDialog.isShowing()) {
            this.errorDialog.dismiss();
        }
        if (isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(i));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.IDMR_TEXT_OK, null);
            this.errorDialog = builder.create();
            this.errorDialog.setCanceledOnTouchOutside(true);
            this.errorDialog.show();
        }
    }

    public void startRefreshIfSyncing() {
        if (!isSyncing()) {
            return;
        }
        setRefreshing(true);
    }

    /**
     * Queued delayed reloads are dropped because the restart loads anyway; the restart itself is
     * sent at once and is not merged.
     */
    public final void sendLoadMessage(boolean isFilter) {
        this.handler.removeMessages(0);
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_FILTER, isFilter);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    /**
     * Uses the full tab list from buildTabEntries, not one filtered by loader counts, and does not
     * force a rebuild.
     */
    public void reloadRecordList(boolean isFilter) {
        updateRecordList(isFilter, this.recordListLoader.buildTabEntries(), false);
    }

    /**
     * isFilter is the filter flag and forceRebuild forces a tab rebuild. In selection mode tabs are
     * never rebuilt and the page reloads only for a non-filter change.
     */
    public void updateRecordList(boolean isFilter, List<PageItem> list, boolean forceRebuild) {
        if (getActivity() == null) {
            return;
        }
        if (this.selectionMode) {
            if (!isFilter && this.pagerAdapter != null && this.viewPager != null) {
                GenreTabPage currentPage = getCurrentPage();
                if (currentPage != null) {
                    currentPage.reloadData();
                }
            }
        } else {
            updateTabs(forceRebuild, list);
            // The filter panel is shown only while recording is available.
            if (!RecordingAvailability.isRecordingAvailable(this.appContext)) {
                this.filterFragment.hideView();
            } else {
                this.filterFragment.showView();
            }
            GenreTabPage currentPage = getCurrentPage();
            if (currentPage != null) {
                // The tab loader has read the stored titles: the page may load and show its list.
                currentPage.setDataReady(true);
                currentPage.reloadData();
            }
        }
    }

    @Override
    public void onReselected() {
        getCurrentPage().onReselected();
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:reclist";
    }

    @Override
    public void onSelectionModeChanged(boolean inSelectionMode, int type) {
        if (getActivity() == null) {
            return;
        }
        // inSelectionMode tracks selection mode; the filter panel is disabled for as long as it lasts.
        this.selectionMode = inSelectionMode;
        this.filterFragment.setDisabled(inSelectionMode);
    }

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.list_item_tab_common;
    }

    @Override
    public boolean isPendingFlag() {
        return getCurrentPage().isPendingFlag();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The application context outlives this fragment and is what the singletons here receive.
        this.appContext = getActivity().getApplicationContext();
        this.recordListLoader = new GenreTabManager(this.appContext, this, this);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        this.selectionMode = false;
        // Tabs and adapter are built here, before onCreateView and initViews use them.
        initTabs();
        setHasOptionsMenu(true);
        this.isUpdating = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared and rebuilt: the common items first, then the front page adds its
        // own.
        menu.clear();
        Fragment currentPage = getCurrentPage();
        if (currentPage != null) {
            menuInflater.inflate(R.menu.register_recording_information_btn_menu, menu);
            currentPage.onCreateOptionsMenu(menu, menuInflater);
            // The grouping item exists only for the "jp" country code, and its title offers the
            // opposite of the current grouping state.
            if (ChannelsUtils.getCurrentCountry().equals("jp")) {
                if (RecordedTitleUtil.isTitleGroupingEnabled(this.appContext)) {
                    menu.findItem(R.id.menu_grouping_option).setTitle(R.string.IDMR_MENUTEXT_DISABLE_TITLE_GROUPING);
                } else {
                    menu.findItem(R.id.menu_grouping_option).setTitle(R.string.IDMR_MENUTEXT_ENABLE_TITLE_GROUPING);
                }
            } else {
                menu.removeItem(R.id.menu_grouping_option);
            }
            if (!TelvaLinUtil.hasAnyTransferableDevice(getActivity())) {
                menu.removeItem(R.id.menu_wireless_transfer);
            }
            // startRefreshIfSyncing still checks isSyncing, so isUpdating alone does not turn the
            // spinner on.
            if (this.isUpdating || isSyncing()) {
                startRefreshIfSyncing();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated layout is wrapped in a new FrameLayout, which becomes the fragment's root
        // view.
        View inflate = layoutInflater.inflate(getLayoutResource(), viewGroup, false);
        this.emptyView = inflate.findViewById(R.id.empty_view);
        this.rootLayout = new FrameLayout(getActivity());
        this.rootLayout.addView(inflate);
        return this.rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews, which runs once per view creation.
        getActivity().unregisterReceiver(this.filterReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootLayout = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        GenreTabPage currentPage = getCurrentPage();
        // The front page gets the first chance to handle the item.
        if (currentPage != null && currentPage.onOptionsItemSelected(menuItem)) {
            return true;
        }
        switch (menuItem.getItemId()) {
            case R.id.menu_episode_transfer_list:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), RecDeviceInfoActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }
                return false;
            case R.id.menu_filter_option:
                if (getActivity() != null) {
                    this.filterFragment.openFilterScreen();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in onResume.
        getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
        TitleManager.getInstance(getActivity()).removeListener(this.recordingCallback);
        getActivity().unregisterReceiver(this.downloadReceiver);
        // The genre index, not the position, is saved, so the tab is found again in onResume even
        // if positions shift; commit writes it synchronously.
        PageItem pageItem = this.tabItems.get(this.viewPager.getCurrentItem());
        AppConfig.sSharedPreferences.edit().putInt("rec_list_last_opened_tab", pageItem.getIndex()).commit();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        GenreTabPage currentPage = getCurrentPage();
        if (currentPage == null) {
            return;
        }
        currentPage.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener and observers are registered before the saved tab is restored.
        TitleManager.getInstance(getActivity()).addListener(this.recordingCallback);
        getActivity().getContentResolver().registerContentObserver(RecordingColumns.CONTENT_URI, false, this.contentObserver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY");
        intentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY");
        intentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
        intentFilter.addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
        if (AndroidCompatUtil.isApi33OrHigher()) {
            getActivity().registerReceiver(this.downloadReceiver, intentFilter, 4);
        } else {
            getActivity().registerReceiver(this.downloadReceiver, intentFilter);
        }
        this.viewPager.setCurrentItem(getSavedTabIndex());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set before startUpdate so a start reported during that call is not
        // missed.
        RecordingUpdateManager updateManager = RecordingUpdateManager.getInstance();
        updateManager.setListener(new RecordingUpdateManager.UpdateListener() {
            @Override
            public void onUpdateStarted() {
                RecordListFragment.this.isUpdating = true;
                RecordListFragment.this.startRefreshIfSyncing();
            }

            @Override
            public void onUpdateFinished() {
                RecordListFragment.this.isUpdating = false;
                RecordListFragment.this.sendLoadMessage(false);
                RecordListFragment.this.stopRefreshing();
            }
        });
        updateManager.startUpdate(getActivity(), new RecordListTaskCallback(0, getActivity()));
        // Aligns the flag and spinner if the update state changed while no listener was set.
        if (this.isUpdating != updateManager.isUpdating()) {
            this.isUpdating = updateManager.isUpdating();
            setRefreshing(updateManager.isUpdating());
        }
        // With no update running (the last one within its interval), the list loads what is stored.
        if (!updateManager.isUpdating()) {
            sendLoadMessage(false);
        }
        this.localBroadcastManager.registerReceiver(this.storageReceiver, MediaMountReceiver.createIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the listener and storage receiver from onStart.
        RecordingUpdateManager.getInstance().clearListener();
        this.localBroadcastManager.unregisterReceiver(this.storageReceiver);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so touches are never consumed here.
        return false;
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
    }

    @Override
    public void onRefreshRequested() {
        // Shows the spinner only when a sync is actually active.
        if (getActivity() != null && isSyncing()) {
            this.swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The offset is 64 dp in pixels; at density 2.0 that is 128 px.
                    int offset = (int) (RecordListFragment.this.getContext().getResources().getDisplayMetrics().density * 64.0f);
                    RecordListFragment.this.swipeRefreshLayout.setProgressViewOffset(false, 0, offset);
                    RecordListFragment.this.swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }
}
