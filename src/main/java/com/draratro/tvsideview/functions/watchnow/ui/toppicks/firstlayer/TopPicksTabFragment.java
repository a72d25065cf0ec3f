/*
 * Shows one top picks tab as a sectioned grid of trends, optionally merged with favourite keyword
 * results and recorded contents. newInstance stores the tab key, value, position and id, and c
 * reads them back and decides whether the tab has favourite or recorded services. Ua registers the
 * tab with TopPicksManager and calls loadTrends. MultiTrendsRequest then calls onLoadFinished,
 * which flows through onTrends2 and updateTrends into parseTrends, where each trend is placed in
 * the bucket of its category. onServiceUpdate then wraps the buckets in TopPicksSectionData and
 * hands them to the grid controller. The fields trends, categories, mRecommendations and sLikedMap
 * carry state between these steps, and a handler re-runs AutoRefreshTask until Va stops it.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksTabContent;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.ui.data.IMultiLoaderListener;
import com.draratro.sel.espresso.ui.data.MultiTrendsRequest;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.TopPicksUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.general.SettingsProfileScreenActivity;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.UiServiceHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil;

import androidx.annotation.NonNull;

import app.extra.setup.ContextSetup;
import app.main.core.common.actionlog.ActionLogger;
import app.main.core.common.log.DebugLog;
import app.main.core.common.update.UpdateResult;
import app.main.core.common.update.status.UpdateStatusHelper;
import app.main.core.functions.reclist.UpdateListenerBase;
import app.main.core.functions.reclist.manager.RecListManager;
import app.main.core.functions.settings.check.SettingsChecker;
import app.main.core.functions.watchnow.ui.toppicks.CategoryItem;
import app.main.core.functions.watchnow.ui.toppicks.tab.ContentFragment;
import app.main.core.functions.watchnow.ui.toppicks.tab.NotifyAdapterRunnable;
import app.main.core.functions.watchnow.ui.toppicks.tab.RecDbRequest;
import app.main.core.functions.watchnow.ui.toppicks.tab.RecListListener;
import app.main.core.functions.watchnow.ui.toppicks.tab.RecommendationItem;
import app.main.core.functions.watchnow.ui.toppicks.tab.RecyclerTouchListener;
import app.main.core.functions.watchnow.ui.toppicks.tab.RefreshRunnable;
import app.main.core.functions.watchnow.ui.toppicks.tab.SectionedGridAdapter;
import app.main.core.functions.watchnow.ui.toppicks.tab.TabPage;
import app.main.core.functions.watchnow.ui.toppicks.tab.TopPicksManager;
import app.main.core.functions.watchnow.ui.toppicks.tab.TopPicksSectionData;
import app.main.core.functions.watchnow.ui.toppicks.tab.TopPicksUpdateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class TopPicksTabFragment extends Fragment implements TabPage, IMultiLoaderListener, ContentFragment.Listener, TopPicksSectionedGridControllerHelper.Callback {

    public static final String TAG = "TopPicksTabFragment";

    // Fragment request and loader IDs for Trends and database loading
    public static final int REQUEST_ID_OFFSET = 14;

    // Autorefresh interval in seconds
    public static final int REFRESH_INTERVAL_SEC = 60;

    // Number of columns for grid on rotation possitions.
    public static final int GRID_COLUMNS_PORTRAIT = 3;
    /**
     * Both a and onConfigurationChanged apply these counts, and any orientation other than
     * landscape falls back to the portrait count.
     */
    public static final int GRID_COLUMNS_LANDSCAPE = 5;

    public static final boolean ENABLE_FLAG = false;

    /**
     * These are the tab identity fields. newInstance sets them directly and also puts them in the
     * arguments bundle, and c reloads them from that bundle.
     */
    public String key;
    public String value;
    public int tabPosition;
    public String id;

    /**
     * Holds one entry per service of this tab, rebuilt by updateTrends. Index i here is also index
     * i of the trends map built by parseTrends, so both must be built from the same list. Oa sets
     * it to null.
     */
    public List<CategoryItem> categories;
    /**
     * The framework LoaderManager drives the trends request, while the androidx one is created in
     * c only when the tab has recorded contents.
     */
    public LoaderManager mLoaderManager = null;
    /**
     * Both flags are set in c by looking up the favourite-contents and recorded-contents services
     * for this tab position.
     */
    public boolean hasFavoriteContents = false;
    public boolean hasRecordedContents = false;

    public MultiTrendsRequest mTrendsRequest;
    public RecDbRequest mRecRequest;
    public androidx.loader.app.LoaderManager mXLoaderManager = null;

    public ProgressBar mProgress;
    public ParallaxRecyclerView mRecycler;
    public TopPicksSectionedGridController mGridController;
    public DownloadListener mDownloadListener;
    /**
     * Kept here so that a controller created later in setupSectionedGrid is built with the current
     * choice.
     */
    public boolean sectionedLayout;

    /**
     * Va records these values and a compares them: the old root view is reused only when both
     * orientation and multi-window mode are unchanged.
     */
    public boolean stopped;
    public View rootView;
    public int lastOrientation;
    public boolean wasInMultiWindow;

    /**
     * Both receivers are registered through LocalBroadcastManager and unregistered in Oa.
     */
    public GridRefreshReceiver mControllerReceiver;
    public EpgChangeReceiver mEpgChangeReceiver = null;

    public static final String ACTION_UPDATE_TOPPICKS = "update.toppicks.intent";

    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ID = "id";

    /**
     * Maps a program id to its latest liked flag. EpgChangeReceiver fills it and parseTrends
     * applies it to favourite-contents trends, while restoreKeywordLikes swaps in an empty map.
     */
    public Map<String, Boolean> sLikedMap = new HashMap<>();

    /**
     * Holds recorded-contents items from the last onRecContentsLoaded, passed to the controller
     * with every grid setup.
     */
    public ArrayList<RecommendationItem> mRecommendations = new ArrayList<>();
    /**
     * forceRefresh sets this flag. While it is true, setBusy leaves the grid showing, and
     * onServiceUpdate drops results until shouldRefreshContents allows one.
     */
    public boolean updating = false;

    public void scrollToTop() {
        if (mRecycler != null) {
            mRecycler.m(0);
        }
    }

    /**
     * Searches categories linearly by service id. It returns -1 for a null id, for an unknown id,
     * or when categories has not been built yet or has been cleared by Oa.
     */
    public int getCategoryPosition(String categoryItem) {
        // モジュールが初期化されていない可能性あり
        if (categoryItem != null && categories != null) {
            int size = categories.size();
            for (int i = 0; i < size; i++) {
                if (categoryItem.equals(categories.get(i).getServiceId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * startUpdate passes this to RecListManager.update. It always reports itself as not visible,
     * and it counts as still updating while either the RecList update sequence runs or the shared
     * update status says so.
     */
    protected class RecUpdateCallback extends UpdateListenerBase {

        public Context mContext;

        /**
         * The superclass receives the context cast to Activity, so anything else passed here
         * throws ClassCastException.
         */
        public RecUpdateCallback(Context context, int offset) {
            super(offset, (Activity) context);
            mContext = context;
        }

        @Override
        public boolean isVisible() {
            DebugLog.debug(TAG, "isVisible");
            return false;
        }


        @Override
        public void onSuccessfulUpdate() {
            DebugLog.debug(TAG, "onSuccessFulUpdate");
        }

        @Override
        public boolean isStillUpdating() {
            DebugLog.debug(TAG, "isStillUpdating");
            return UpdateSequence.isRunning(UpdateSequence.SequenceType.RecList)
                    || UpdateStatusHelper.getInstance(mContext).isUpdating();

        }

        @Override
        public void onNotify(UpdateResult result, DeviceRecord deviceRecord) {
            DebugLog.debug(TAG, "onNotify() result: " + result);
            super.onNotify(result, deviceRecord);
        }
    }

    /**
     * The bundle copy is the one c reads back, so the values stay available if the framework
     * re-creates the fragment from its arguments. The direct field writes only cover use before c
     * runs.
     */
    public static TopPicksTabFragment newInstance(final String key, final String value, int position, final String id) {
        DebugLog.debug(TAG, "newInstance, key = " + key + ", value = " + value + ", position = " + position + ", id = " + id);
        TopPicksTabFragment f = new TopPicksTabFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_KEY, key);
        args.putString(EXTRA_VALUE, value);
        args.putInt(EXTRA_POSITION, position);
        args.putString(EXTRA_ID, id);
        f.setArguments(args);

        f.key = key;
        f.value = value;
        f.tabPosition = position;
        f.id = id;

        return f;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        DebugLog.debug(TAG, "onCreate()");

        mControllerReceiver = new GridRefreshReceiver(mGridController);
        LocalBroadcastManager.getInstance(W())
                .registerReceiver(mControllerReceiver, new IntentFilter(ACTION_UPDATE_TOPPICKS));
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // The arguments must have been set, as newInstance does; a null bundle would throw on the
        // first getString.
        Bundle b = getArguments();
        key = b.getString(EXTRA_KEY);
        value = b.getString(EXTRA_VALUE);
        tabPosition = b.getInt(EXTRA_POSITION);
        id = b.getString(EXTRA_ID);

        categories = new ArrayList<>();

        mLoaderManager = getActivity().getLoaderManager();

        // A favourite-contents service in this tab turns on keyword merging and like tracking. The
        // null check keeps the EPG receiver from being registered twice.
        hasFavoriteContents = TopPicksTabList.getInstance().getServiceById("service://tv?type=favorite-contents", tabPosition) != null;
        if (hasFavoriteContents && mEpgChangeReceiver == null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
            mEpgChangeReceiver = new EpgChangeReceiver(this);
            localBroadcastManager.registerReceiver(mEpgChangeReceiver, new IntentFilter("com.draratro.local.broadcast.action.EPG_CHANGE"));
        }

        hasRecordedContents = TopPicksTabList.getInstance().getServiceById("service://tv?type=recorded-contents", tabPosition) != null;

        if (hasRecordedContents) {
            if (mXLoaderManager == null) {
                mXLoaderManager = androidx.loader.app.LoaderManager.getInstance(this);
            }
        }

        // Each value is written only when it is absent, so the first stored check time is kept
        // across launches. commit writes synchronously.
        SharedPreferences prefs = AppConfig.getSharedPreference();
        if (prefs != null) {
            if (!prefs.contains("top_picks_24_hr_check")) {
                long now = currentTimeUtc();
                prefs.edit().putLong("top_picks_24_hr_check", now).commit();
            }
            if (!prefs.contains("top_picks_if_modified_since")) {
                prefs.edit().putLong("top_picks_if_modified_since", 0l).commit();
            }

        }
        // firstLaunch defaults to true when the flag was never written. Va writes false, so after
        // the first stop onLoadFinished also clears the busy state.
        firstLaunch = (prefs == null) ? false : prefs.getBoolean("current_zoom_level", true);
    }

    /**
     * getTimeInMillis is milliseconds since the epoch and does not depend on the time zone, so the
     * result equals System.currentTimeMillis.
     */
    private long currentTimeUtc() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * These are the visible adapter range from the previous logScrollScreen call, used to tell
     * which edge moved.
     */
    public int firstVisiblePos = 0;
    public int lastVisiblePos = 0;

    /**
     * Logs a tab screen when scrolling brings a different category to the edge that moved. An
     * identical range logs nothing.
     */
    public void logScrollScreen(boolean isDrawerOpen) {
        if (mRecycler != null) {
            if (mRecycler.getLayoutManager() instanceof GridLayoutManager) {
                int first = ((GridLayoutManager) mRecycler.getLayoutManager()).N();
                int last = ((GridLayoutManager) mRecycler.getLayoutManager()).P();
                if (firstVisiblePos == first && lastVisiblePos == last) {
                    DebugLog.verbose(TAG, String.format("addTopPicksViewScreenLogAtScroll Same Positions %s-%s", first, last));
                } else {
                    String prevId = null;
                    String id = null;
                    // If neither position grew, the grid moved toward the top, so the top edges
                    // are compared; otherwise the bottom edges are. Example: going from 6–14 to
                    // 3–11 compares the categories at 6 and 3, and going from 0–8 to 2–10 compares
                    // those at 8 and 10.
                    if (firstVisiblePos >= first && lastVisiblePos >= last) {
                        prevId = getServiceIdOfCategory(firstVisiblePos);
                        id = getServiceIdOfCategory(first);
                    } else {
                        prevId = getServiceIdOfCategory(lastVisiblePos);
                        id = getServiceIdOfCategory(last);
                    }
                    firstVisiblePos = first;
                    lastVisiblePos = last;

                    // An open drawer forces the log even when the category is unchanged.
                    if (isDrawerOpen || !Objects.equals(prevId, id)) {
                        logTabScreen(id);
                    } else {
                        DebugLog.verbose(TAG, String.format("addTopPicksViewScreenLogAtScroll Same Category %s", id));
                    }
                }
            }
        }
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup containerParent, Bundle savedInstanceState) {

        MiscUtils.checkStopWatch(TAG + " onCreateView");

        int orientation = getActivity().getResources().getConfiguration().orientation;

        // Before API 24 there is no multi-window mode, so it counts as unchanged.
        boolean similarMultiWindow = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            similarMultiWindow = getActivity().isInMultiWindowMode() == wasInMultiWindow;
        }
        // The column count is fixed into the layout manager below, so the old view is only valid
        // if orientation and window mode still match.
        if (stopped && rootView != null && orientation == lastOrientation && similarMultiWindow) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.top_picks_list, containerParent, false);

        mProgress = (ProgressBar) rootView.findViewById(R.id.top_picks_progressbar);
        mRecycler = (ParallaxRecyclerView) rootView.findViewById(R.id.top_picks_recycler);

        int columns;
        // Example: landscape gives 5 columns, while portrait or an undefined orientation gives 3.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                columns = GRID_COLUMNS_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                columns = GRID_COLUMNS_LANDSCAPE;
                break;
            default:
                columns = GRID_COLUMNS_PORTRAIT;
                break;
        }
        GridLayoutManager manager = new GridLayoutManager(getActivity(), columns);
        mRecycler.setLayoutManager(manager);
        mRecycler.setVisibility(View.VISIBLE);
        // The overlay error text is given to the recycler as its empty view.
        mRecycler.setEmptyView(rootView.findViewById(R.id.overlay_error_text));
        mRecycler.a(new RecyclerTouchListener(this));

        return rootView;
    }

    @Override
    public void Oa() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        super.Oa();

        if (mTrendsRequest != null) {
            mTrendsRequest.destroy(mLoaderManager);
        }

        if (mRecRequest != null) {
            mRecRequest.destroy(mXLoaderManager);
        }

        // From here on categories is null. getCategoryPosition and getServiceIdOfCategory guard
        // against that, while parseTrends, createTrendsMap2 and updateTrends do not.
        tabPosition = 0;
        if (categories != null) {
            categories.clear();
        }
        categories = null;

        if (mGridController != null) {
            mGridController.setAdgControl(TopPicksSectionedGridController.AdgControl.STOP);
        }

        // mControllerReceiver is registered unconditionally in d, so it is unregistered
        // unconditionally here.
        LocalBroadcastManager.getInstance(W())
                .unregisterReceiver(mControllerReceiver);
        mControllerReceiver = null;

        if (mEpgChangeReceiver != null) {
            LocalBroadcastManager.getInstance(W())
                    .unregisterReceiver(mEpgChangeReceiver);
            mEpgChangeReceiver = null;
        }

        if (hasRecordedContents) {
            RecListManager manager = RecListManager.getInstance();
            if (manager != null) {
                manager.release();
            }
        }
    }


    @Override
    public void Sa() {
        DebugLog.debug(TAG, "onPause");
        super.Sa();

        if (mGridController != null) {
            mGridController.setAdgControl(TopPicksSectionedGridController.AdgControl.PAUSE);
        }
    }

    @Override
    public void Ta() {
        super.Ta();

        if (getActivity() != null && getActivity() instanceof LauncherActivity) {
            if (((LauncherActivity) getActivity()).isReloadRequired()) {
                returnedFromDetail = false;
                releaseRequests();
                loadTrends();
            }
        }
        if (mGridController != null) {
            mGridController.setAdgControl(TopPicksSectionedGridController.AdgControl.START);
        }
    }

    /**
     * Ua creates a new AutoRefreshTask each time and Va clears it. The Handler runs tasks on the
     * thread that constructed the fragment.
     */
    public Runnable mAutoTick;
    public final Handler mHandler = new Handler();

    /**
     * Set through setReturnedFromDetail. While it is true, Ua skips manager.startLoading.
     */
    public boolean returnedFromDetail = false;
    public boolean firstLaunch = true;

    @Override
    public void Ua() {
        DebugLog.info(TAG, "onStart " + key);
        super.Ua();

        // Va removes both this tab and mUpdateListener from the manager again.
        TopPicksManager manager = TopPicksManager.getInstance(getActivity(), fa());
        manager.addTab(this);

        if (hasFavoriteContents) {
            UiServiceHelper.init(getActivity(), getActivity().getLoaderManager());
        }

        if (hasRecordedContents) {
            registerRecListener();
        }

        if (!returnedFromDetail)
            manager.startLoading(this);

        // Trends are reloaded after a stop or when no second-level screen is on the stack;
        // otherwise only a RefreshRunnable is posted. A controller still attached to an older
        // recycler is first pointed at the current one.
        if (stopped || !manager.isSecondLevelOnStack()) {
            if (mGridController != null) {
                RecyclerView recTrend = mGridController.getRecyclerView();
                if (recTrend != mRecycler) {
                    mGridController.setRecyclerView(mRecycler);
                    loadTrends();
                } else {
                    loadTrends();
                }
            } else {
                loadTrends();
            }
        } else {
            mHandler.post(new RefreshRunnable(this));
        }
        manager.checkRefresh();
        DebugLog.debug(TAG, "onStart() mUiServiceHelperIF");
        manager.addListener(key, mUpdateListener);
        // The first auto refresh runs 18 seconds after start, and each run then reposts itself
        // every 60 seconds.
        mAutoTick = new AutoRefreshTask(this);
        mHandler.removeCallbacks(mAutoTick);
        mHandler.postDelayed(mAutoTick, 18000L);
    }

    /**
     * Switches between the spinner and the grid. Status 13 is a one-shot hold: a clear that finds
     * no manager, or finds status 13, hides only the spinner and stores 13. The next busy call
     * then consumes the stored value and returns without showing the spinner.
     */
    private void setBusy(boolean state) {
        MiscUtils.checkStopWatch("busyTopPicks " + state);
        DebugLog.error(TAG, "TabID " + tabPosition + ", busy " + state);

        // mProgress must already exist from a; detached calls do nothing.
        if (getActivity() == null)
            return;

        if (state) {
            if (mBusyState == 13) {
                mBusyState = 0;
                return;
            }
            // During a forced refresh the current grid stays on screen and no spinner is shown.
            if (!updating) {
                mProgress.setVisibility(View.VISIBLE);
                if (mRecycler != null)
                    mRecycler.setVisibility(View.GONE);
            }
        } else {
            mProgress.setVisibility(View.GONE);
            if (TopPicksManager.getCurrent() == null || TopPicksManager.getCurrent().getStatus() == 13) {
                mBusyState = 13;
                return;
            }
            if (mRecycler != null)
                mRecycler.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the fragment weakly so a queued task does not keep it alive. Once the fragment is
     * collected the task returns without reposting, which ends the chain.
     */
    static class AutoRefreshTask implements Runnable
    {
        public final WeakReference<TopPicksTabFragment> ref;

        public AutoRefreshTask(TopPicksTabFragment fragment)
        {
            this.ref = new WeakReference<TopPicksTabFragment>(fragment);
        }

        @Override
        public void run()
        {
            TopPicksTabFragment fragment = ref.get();
            if (fragment == null)
                return;

            DebugLog.debug(TAG, "autorefresh");
            String tabID = null;
            if (TopPicksTabList.getInstance() != null) {
                tabID = TopPicksTabList.getInstance().getTabIdFromIndex(fragment.tabPosition);
                DebugLog.error(TAG, " TabID is " + tabID);
            }
            // The now-on-air and top tabs re-download through TopPicksManager without forcing,
            // while every other tab only asks the grid controller to refresh.
            if (tabID != null && (tabID.equals("service://tvsideview/toppicks/tab?type=now-on-air") || tabID.equals("service://tvsideview/toppicks/tab?type=top"))) {
                TopPicksManager.getInstance(fragment.getActivity(), fragment.fa()).download(fragment.key, fragment.value, false, null);
            } else {
                if (fragment.mGridController != null) {
                    fragment.mGridController.refresh();
                }
            }
            // Removing before reposting leaves at most one pending copy of this task on the
            // handler.
            fragment.mHandler.removeCallbacks(this);
            fragment.mHandler.postDelayed(this, 60000L);
        }
    }

    /**
     * Requests trends for the tab key, followed by the saved keyword order on favourite tabs.
     * Example: key K with saved order "a,b" requests [K, a, b]. The first call creates and
     * initialises the request, and later calls restart it with the new list.
     */
    private void loadTrends() {
        DebugLog.debug(TAG, "checkTrends " + key);

        if (getActivity() == null)
            return;

        ArrayList<String> services = new ArrayList<>();
        services.add(key);
        if (hasFavoriteContents) {
            services = appendKeywords(services);
        }

        if (mTrendsRequest == null) {
            mTrendsRequest = new MultiTrendsRequest(tabPosition + REQUEST_ID_OFFSET, this, getActivity().getApplicationContext(), services);
            mTrendsRequest.init(mLoaderManager);
        } else {
            mTrendsRequest.restart(mLoaderManager, services);
        }

        // Recorded tabs also reload their database contents alongside the trends.
        if (hasRecordedContents) {
            loadRecContentsFromDb();
        }
    }

    @Override
    public void refresh(DownloadListener listener)
    {
        mDownloadListener = listener;
        forceRefresh();
    }

    /**
     * Builds one empty bucket per category, in category order, so bucket i lines up with
     * categories.get(i). categories must not be null.
     */
    private List<List<Trend<?>>> createTrendsMap2() {
        DebugLog.debug(TAG, "createTrendsMap()");

        final List<List<Trend<?>>> trends = new ArrayList<>();
        final int len = categories.size();
        for (int i = 0; i < len; i++) {
            final List<Trend<?>> category = new ArrayList<>();
            trends.add(category);
        }
        return trends;
    }

    /**
     * Sets updating, cancels the auto tick until onServiceUpdate schedules it again, and then
     * forces the tab list, the download, keyword likes, the recorded-contents update and a grid
     * reload.
     */
    private void forceRefresh() {
        DebugLog.debug(TAG, "forceRefresh");
        updating = true;
        mHandler.removeCallbacks(mAutoTick);
        TopPicksTabList.getInstance().setForceRefreshTabList();
        if (TopPicksManager.getCurrent() != null)
            TopPicksManager.getCurrent().download(key, value, true, mDownloadListener);
        if (hasFavoriteContents) {
            restoreKeywordLikes();
        }
        if (hasRecordedContents) {
            startUpdate(true);
        }
        if (mGridController != null) {
            mGridController.reload(ReloadState.FORCE_REFRESH_ONLY);
        }
    }

    /**
     * Nulling both requests makes the next loadTrends and loadRecContentsFromDb create fresh ones
     * with init rather than restart.
     */
    private void releaseRequests() {
        if (mTrendsRequest != null) {
            mTrendsRequest.clear();
            mTrendsRequest.destroy(mLoaderManager);
            mTrendsRequest = null;
        }
        if (mRecRequest != null) {
            mRecRequest.clear();
            mRecRequest.destroy(mXLoaderManager);
            mRecRequest = null;
        }
    }

    @Override
    public void onLoadFinished(int requestId, Trends trends, @NonNull List<String> keywords) {
        DebugLog.debug(TAG, "onLoadFinished : id = " + requestId + " mIsFirstLaunch " + firstLaunch);

        if (TopPicksManager.getCurrent() != null) {
            if (TopPicksManager.getCurrent().isSecondLevelOnStack()) {
                DebugLog.warn(TAG, "onLoadFinished - 2ndLevelActivity is on stack : skip");
                return;
            }
        }
        if (!firstLaunch)
            setBusy(false);

        String keyword = keywords.get(0);

        if (keyword.startsWith("dux.TopPicksTab")) {
            onTrends2(trends);
        }
    }

    /**
     * Rebuilds from the last stored trends, which stay emptyTrends until a load arrives.
     */
    public void refreshGrid() {
        updateTrends(trends);
    }

    @Override
    public void onRefreshGrid() {
        refreshGrid();
        if (mRecycler.getAdapter() instanceof SectionedGridAdapter)
            new Handler().post(new NotifyAdapterRunnable(this));
    }

    public void notifyAdapter() {
        if (mRecycler != null && mRecycler.getAdapter() != null) {
            mRecycler.getAdapter().e();
        }
    }

    @Override
    public void onOpenDemographicSettings() {
        openDemographicSettings();
    }

    /**
     * Each bucket is deduplicated on its own, so the same program id can still appear in two
     * different buckets.
     */
    static public void dedupeAll(List<List<Trend<?>>> trends) {
        for (List<Trend<?>> trend : trends) {
            dedupeAiringsInList(trend);
        }
    }

    /**
     * Dedupes in place, but only when the first trend's group does not need multiple airings.
     * Otherwise the list is left untouched. Entries are keyed by trends_programId. The first time
     * an id is seen, it is kept unless its first airing has already ended.
     */
    static public void dedupeAiringsInList(List<Trend<?>> trends) {
        Map<String, Trend<?>> map = new HashMap<>();
        List<Trend<?>> newTrendList = new ArrayList<>();
        // The group of the first element decides for the whole list. Every trend's data must be a
        // Program, or the casts throw.
        if (!trends.isEmpty() && TopPicksUtil.isMultipleAiringsNotRequired(((Program) trends.get(0).data()).trendsGroup())) {
            for (final Trend<?> trend : trends) {
                List<Airing> airings = ((Program) trend.data()).airings();
                // A program with no airings counts as never ending, so it is always kept the first
                // time its id is seen.
                long endTime = (airings == null || airings.isEmpty()) ? Long.MAX_VALUE : ((Airing) airings.get(0)).endTime();
                long currentTime = System.currentTimeMillis();
                final String keyId = ((Program) trend.data()).data().getString("trends_programId");
                // For a repeated id, pickAiring decides. A null result or the kept trend changes
                // nothing; any other result replaces the kept trend at the same index. Example:
                // ids A, B, A', where A' starts in the future and earlier than A, end as A', B.
                if (map.containsKey(keyId)) {
                    Trend<?> existingTrend = map.get(keyId);
                    Trend<?> newerTrend = pickAiring(existingTrend, trend);
                    if (newerTrend != null && !newerTrend.equals(existingTrend)) {
                        map.put(keyId, newerTrend);
                        newTrendList.add(newTrendList.indexOf(existingTrend), newerTrend);
                        newTrendList.remove(existingTrend);
                    }
                } else {
                    if (endTime > currentTime) {
                        newTrendList.add(trend);
                        map.put(keyId, trend);
                    }
                }
            }
            trends.clear();
            trends.addAll(newTrendList);
        }
    }

    /**
     * Compares only the first airing of each trend. When the kept trend has no airings, the new
     * one wins if it has any. When only the new one lacks airings, it is returned. The method
     * returns null when both have ended or when both start at the same time.
     */
    public static Trend<?> pickAiring(Trend<?> existingTrend, Trend<?> newTrends) {
        List<Airing> existingAirings = ((Program) existingTrend.data()).airings();
        List<Airing> newAirings = ((Program) newTrends.data()).airings();

        if (existingAirings == null || existingAirings.isEmpty()) {
            if (newAirings == null || newAirings.isEmpty())
                return existingTrend;
            else
                return newTrends;
        }

        if (newAirings == null || newAirings.isEmpty())
            return newTrends;

        long existingStartTime = existingAirings.get(0).startTime();
        long newStartTime = newAirings.get(0).startTime();
        long existingEndTime = existingAirings.get(0).endTime();
        long newEndTime = newAirings.get(0).endTime();
        long currentTime = System.currentTimeMillis();

        if (existingEndTime <= currentTime && newEndTime <= currentTime ||
                existingStartTime == newStartTime)
            return null;
        // The new trend replaces the kept one only when it starts in the future and earlier than
        // the kept one. Example: at time 100, a kept start of 300 against a new start of 200 picks
        // the new trend, while a new start of 50 keeps the old one.
        if (newStartTime > currentTime && existingStartTime > newStartTime)
            return newTrends;

        return existingTrend;
    }

    /**
     * Holds the controller weakly. setupSectionedGrid swaps controllerRef to the current
     * controller each time it runs.
     */
    static class GridRefreshReceiver extends BroadcastReceiver {

        public WeakReference<TopPicksSectionedGridController> controllerRef;

        public GridRefreshReceiver(TopPicksSectionedGridController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TopPicksSectionedGridController controller = controllerRef.get();
            if (controller == null)
                return;

            controller.refresh();
        }
    }

    public boolean firstVisible = false;

    /**
     * Does nothing until the grid controller exists, or when the controller has no playback
     * controller.
     */
    public void setPlaybackEnabled(boolean enabled) {
        if (mGridController == null) {
            return;
        }
        final TileWebView.HatenaVideoInviewPlaybackController playback
                = mGridController.getPlaybackController();
        if (playback != null)
            playback.setPlaybackEnabled(enabled);
    }

    /**
     * A shared placeholder that keeps trends non-null; onTrends2 falls back to it when a load
     * yields null.
     */
    public final Trends emptyTrends = new Trends();
    public Trends trends = emptyTrends;

    /**
     * Registered in c only for tabs with favourite contents. For change type 10 it records the
     * liked flag under the favourite id, and parseTrends applies it on the next rebuild.
     */
    private static final class EpgChangeReceiver extends BroadcastReceiver {

        public WeakReference<TopPicksTabFragment> fragmentRef;

        public EpgChangeReceiver(TopPicksTabFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug(getLogTag(), "mEpgChangeReceiver\u3000onreceive");
            final String action = intent.getAction();
            // Broadcasts without an action, sent after the fragment is collected, or sent without
            // extras or an id are ignored.
            if (action == null) {
                return;
            }

            final TopPicksTabFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (action.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                final Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }

                final int type = extras.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY");
                if (type == 10) {
                    final String key = extras.getString("com.draratro.local.broadcast.action.EPG_FAVORITE_ID");
                    if (key == null) {
                        return;
                    }
                    final boolean liked = extras.getBoolean("com.draratro.local.broadcast.action.EPG_FAVORITE_LIKED");
                    getLikedMap(fragment).put(key, liked);
                }

            }
        }

    }

    /**
     * These static accessors expose fields and private methods such as loadTrends, setBusy and
     * restoreKeywordLikes to code outside the fragment.
     */
    public static int getTabPosition(TopPicksTabFragment fragment) {
        return fragment.tabPosition;
    }

    public static boolean isFirstVisible(TopPicksTabFragment fragment) {
        return fragment.firstVisible;
    }

    public static String getValue(TopPicksTabFragment fragment) {
        return fragment.value;
    }

    public static TopPicksSectionedGridController getGridController(TopPicksTabFragment fragment) {
        return fragment.mGridController;
    }

    public static Handler getHandler(TopPicksTabFragment fragment) {
        return fragment.mHandler;
    }

    public static boolean hasRecordedContents(TopPicksTabFragment fragment) {
        return fragment.hasRecordedContents;
    }

    public static void loadRecContentsFromDb(TopPicksTabFragment fragment) {
        fragment.loadRecContentsFromDb();
    }

    public static ParallaxRecyclerView getRecycler(TopPicksTabFragment fragment) {
        return fragment.mRecycler;
    }

    public static Map getLikedMap(TopPicksTabFragment fragment) {
        return fragment.sLikedMap;
    }

    public static boolean hasFavoriteContents(TopPicksTabFragment fragment) {
        return fragment.hasFavoriteContents;
    }

    public static void restoreKeywordLikes(TopPicksTabFragment fragment) {
        fragment.restoreKeywordLikes();
    }

    public static void loadTrends(TopPicksTabFragment fragment) {
        fragment.loadTrends();
    }

    public static String getLogTag() {
        return TAG;
    }

    public static String getKeyOf(TopPicksTabFragment fragment) {
        return fragment.key;
    }

    public static boolean isReturnedFromDetail(TopPicksTabFragment fragment) {
        return fragment.returnedFromDetail;
    }

    public static String getIdOf(TopPicksTabFragment fragment) {
        return fragment.id;
    }

    /**
     * Returns the value it stored, so a caller can assign and test it in one expression.
     */
    public static boolean setFirstVisible(TopPicksTabFragment fragment, boolean visible) {
        fragment.firstVisible = visible;
        return visible;
    }

    public static void setBusy(TopPicksTabFragment fragment, boolean state) {
        fragment.setBusy(state);
    }

    public static boolean setReturnedFromDetail(TopPicksTabFragment fragment, boolean returned) {
        fragment.returnedFromDetail = returned;
        return returned;
    }

    public static boolean isFlagEnabled() {
        return false;
    }

    /**
     * Rebuilds categories from the tab's current service list before parsing, so the bucket count
     * matches the services. With no service list, categories stays empty and onServiceUpdate
     * returns early on the empty map.
     */
    private void updateTrends(Trends trends) {
        DebugLog.info(TAG, "updateTrends : update called");
        categories.clear();
        final ResultArray serviceList = TopPicksTabList.getInstance().getServiceListByIndex(tabPosition);
        if (serviceList != null) {
            for (Iterator iterator = serviceList.items.iterator(); iterator.hasNext();) {
                Service service = (Service) iterator.next();
                String categoryName = TopPicksTabList.getInstance().convertServiceToCategoryName(service);
                categories.add(new CategoryItem(service.id, categoryName));
            }
        }

        List<List<Trend<?>>> trendsMap = parseTrends(trends);
        onServiceUpdate(trendsMap, true);
        if (hasRecordedContents) {
            startUpdate(false);
        }
    }

    /**
     * Synchronized on the fragment, together with reportDetailedStatus.
     */
    private synchronized void onServiceUpdate(List<List<Trend<?>>> trendsMap, boolean refreshContents) {
        MiscUtils.checkStopWatch("onServiceUpdate " + key);
        // While a forced refresh is pending, results are dropped until shouldRefreshContents
        // agrees. The first accepted result ends the updating state.
        if (updating) {
            if (!shouldRefreshContents()) {
                return;
            } else {
                updating = false;
            }
        }
        // This local status is 1 when there is no current manager; it goes into the section data
        // and is separate from the mBusyState field.
        int mBusyState = 1;
        if (TopPicksManager.getCurrent() != null)
            mBusyState = TopPicksManager.getCurrent().getStatus();
        // An empty map, meaning no categories, stops here, before errors are reported and before
        // the auto tick is rescheduled.
        if (trendsMap != null && trendsMap.size() == 0) {
            return;
        }

        reportDetailedStatus();

        SettingsChecker checker = new SettingsChecker(getActivity());
        final boolean rec = checker.isRecordingEnabled();
        DebugLog.info(TAG, "This instance of tab fragment belongs to " + value);

        ContextSetup.prepare(W());
        // Requires mRecycler with the GridLayoutManager set in a.
        TopPicksSectionData sectionData = new TopPicksSectionData(trendsMap, TopPicksTabList.getInstance(), rec, mBusyState, tabPosition, key, ((GridLayoutManager) mRecycler.getLayoutManager()).Z());
        if (refreshContents) {
            setupSectionedGrid(sectionData);
        }

        // Each accepted update pushes the next auto refresh 60 seconds out.
        if (TopPicksManager.getCurrent() != null) {
            mHandler.removeCallbacks(mAutoTick);
            mHandler.postDelayed(mAutoTick, 60000L);
        }

    }

    /**
     * Copies the input and appends the saved keyword order. A null input gives null, and a missing
     * order appends nothing.
     */
    private ArrayList<String> appendKeywords(ArrayList<String> keywords) {
        ArrayList<String> result = new ArrayList<>();

        if (keywords == null)
            return null;

        for (String keyword : keywords) {
            result.add(keyword);
        }

        if (getKeywordOrder() != null) {
            for (String s : getKeywordOrder()) {
                result.add(s);
            }
        }

        return result;

    }

    /**
     * Splits the comma-separated saved order into a fixed-size list. With no saved order,
     * splitting the empty default gives one empty entry. The method returns null only when
     * detached.
     */
    private List<String> getKeywordOrder() {
        if (getActivity() == null)
            return null;
        SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        return Arrays.asList(pref.getString("dux.KeywordOrder", "").split(",", 0));
    }

    /**
     * Every detailed status whose YOU_MIGHT_LIKE result is neither null nor SUCCESS is passed to
     * SocialNetworkErrorUtil.buildErrorMessage; null entries are skipped.
     */
    private synchronized void reportDetailedStatus() {

        ArrayList<TopPicksTabContent.TopPicsDetailedStatus> statusArr = null;
        UFError result;
        if (TopPicksManager.getCurrent() != null) {

            statusArr = TopPicksManager.getCurrent().getDetailedStatusList();

            if (statusArr != null && statusArr.size() > 0) {
                for (TopPicksTabContent.TopPicsDetailedStatus detailedStatus : statusArr) {
                    if (detailedStatus != null) {
                        result = detailedStatus.getDetailedStatus(FeatureConfiguration.Service.Provider.YOU_MIGHT_LIKE);
                        DebugLog.debug(TAG, "getDetailedStatus result =" + result);
                        if (result != null && result != UFError.SUCCESS)
                            SocialNetworkErrorUtil.buildErrorMessage(getActivity(), SocialNetworkErrorUtil.SocialAction.GetRecommendation, result);

                    }
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getActivity().getResources().getConfiguration().orientation;
        int columns;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                columns = GRID_COLUMNS_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                columns = GRID_COLUMNS_LANDSCAPE;
                break;
            default:
                columns = GRID_COLUMNS_PORTRAIT;
                break;
        }
        GridLayoutManager manager = (GridLayoutManager) mRecycler.getLayoutManager();
        manager.m(columns);

        refreshGrid();

        if (mGridController != null) {
            mGridController.onOrientationChanged();
            DebugLog.debug(TAG, String.format("onConfigurationChanged is calld", ""));
            mGridController.reload(ReloadState.FORCE_REFRESH_ONLY);
        }
    }

    /**
     * The controller is created once and reused. Each call repoints the refresh receiver, attaches
     * the current recycler and passes the new section data with the recorded recommendations.
     */
    private void setupSectionedGrid(TopPicksSectionData sectionData) {
        if (mGridController == null) {
            mGridController = new TopPicksSectionedGridController(getActivity(), sectionedLayout, this);
        }
        if (mControllerReceiver != null) {
            mControllerReceiver.controllerRef = new WeakReference<>(mGridController);
        }
        mGridController.attachRecyclerView(mRecycler);
        mGridController.setData(sectionData, mRecommendations);
    }

    /**
     * Three checks run in order: manager status 14 for this key, favourite keywords not yet ready,
     * and RecListManager still updating. The empty-first-entry test skips the keyword check when
     * no order is saved.
     */
    private boolean shouldRefreshContents() {
        if (TopPicksManager.getCurrent() != null && TopPicksManager.getCurrent().getStatus(key) == 14)
            return false;
        if (hasFavoriteContents && UiServiceHelper.getInstance() != null) {
            List<String> order = getKeywordOrder();
            if (order != null && order.size() != 0 && !Objects.equals(order.get(0), "")) {
                if (!UiServiceHelper.getInstance().isReady(order)) {
                    return false;
                }
            }
        }
        if (hasRecordedContents && RecListManager.getInstance() != null) {
            return !RecListManager.getInstance().isUpdating();
        }
        return true;
    }

    /**
     * Needs mXLoaderManager, which c creates only for recorded tabs. The request id is tabPosition
     * + REQUEST_ID_OFFSET + 100, so tab 0 uses 114.
     */
    private void loadRecContentsFromDb() {
        if (mXLoaderManager == null) {
            DebugLog.error(TAG, "requestRecContentsFromDB() tab:" + tabPosition + " mXLoaderManager is null");
            return;
        }

        if (mRecRequest == null) {
            mRecRequest = new RecDbRequest(tabPosition + REQUEST_ID_OFFSET + 100, this, getActivity().getApplicationContext());
            mRecRequest.init(mXLoaderManager);
        } else {
            mRecRequest.restart(mXLoaderManager);
        }
    }

    @Override
    public void onRecContentsLoaded(int requestId, ArrayList<RecommendationItem> contents) {
        DebugLog.debug(TAG, "onLoadFinished : id = " + requestId + " mIsFirstLaunch " + firstLaunch);

        if (TopPicksManager.getCurrent() != null) {
            if (TopPicksManager.getCurrent().isSecondLevelOnStack()) {
                DebugLog.warn(TAG, "onLoadFinished - 2ndLevelActivity is on stack : skip");
                return;
            }
        }
        mRecommendations = contents;
        if (mTrendsRequest == null || !mTrendsRequest.isLoading()) {
            updateTrends(trends);
        }
    }

    /**
     * Stores the result, falling back to emptyTrends for null, so that refreshGrid and
     * onRecContentsLoaded can rebuild from it later.
     */
    private void onTrends2(Trends trends) {
        DebugLog.debug(TAG, "onTrends()");
        MiscUtils.checkStopWatch("onTrends()");
        this.trends = trends != null ? trends : emptyTrends;
        MiscUtils.checkStopWatch("parseTrends done");
        DebugLog.error(TAG, "onTrends - received trends, sending update and setting busy false");
        updateTrends(this.trends);
    }

    /**
     * Puts each trend into the bucket of its matching category. Trends with no match or no group
     * are logged and left out. Afterwards the buckets are deduplicated, and most.popular trends
     * are added to the recommended-top bucket.
     */
    private List<List<Trend<?>>> parseTrends(Trends trends) {
        List<List<Trend<?>>> trendsMap = createTrendsMap2();

        if (trends != null && trends.data().size() > 0) {
            List<Trend<?>> items = trends.data();
            List<Trend<?>> allGroups = new ArrayList<>();
            List<String> keywordsOrder = getKeywordOrder();
            int listPos;
            for (Trend<?> trend : items) {
                final String group = ((Program) trend.data()).trendsGroup();
                String contentHandler = ((Program) trend.data()).data().getString("trends_content_handler");
                DebugLog.debug(TAG, "parseTrends: " + group);
                if (group != null) {
                    // A most.popular trend goes into allGroups and also into its own bucket when
                    // one matches.
                    if (group.equals("most.popular")) {
                        allGroups.add(trend);
                    }
                    listPos = 0;
                    Iterator<CategoryItem> iterator = categories.iterator();
                    while (true) {
                        CategoryItem item;
                        // a missing or null category means the group has no place in this tab
                        if (!iterator.hasNext() || (item = iterator.next()) == null) {
                            listPos = -1;
                            break;
                        }
                        // A category matches by its name, or a genre.tab trend matches the
                        // favorite-genre service.
                        if (item.getCategoryName().equals(group) || group.equals("genre.tab") && item.getServiceId().equals("service://tv?type=favorite-genre"))
                            break;
                        // The favourite-contents category takes broadcast trends whose content
                        // handler is in the saved keyword order, and their like data is adjusted
                        // on the way.
                        if ((item.getCategoryName().equals("service://tv?type=favorite-contents")) && isBroadcastCategory(group) && keywordsOrder.contains(contentHandler)) {
                            String programId = ((Program) trend.data()).data().getString("trends_programId");
                            // The adjustment runs only when the remembered flag differs from the
                            // trend's own. Example: liked true with count 5 gives 6, and liked
                            // false with count 0 stays 0 through Math.max.
                            if (sLikedMap.get(programId) != null && !String.valueOf(sLikedMap.get(programId)).equals(((Program) trend.data()).data().getString("trends_is_liked"))) {
                                // update like status for requested programId
                                ((Program) trend.data()).putString("trends_is_liked", String.valueOf(sLikedMap.get(programId)));
                                // update like count when like status for a keywords is updated
                                long likes = Long.parseLong(((Program) trend.data()).data().getString("trends_nice_count", "0"));
                                ((Program) trend.data()).putString("trends_nice_count", sLikedMap.get(programId) ? String.valueOf(++likes) : String.valueOf(Math.max(--likes, 0)));
                            }
                            break;
                        }

                        listPos++;
                    }
                    // listPos is the index of the matching category, which is the same index in
                    // trendsMap.
                    if (listPos != -1)
                        trendsMap.get(listPos).add(trend);
                    else
                        DebugLog.error(TAG, "position = " + getTabPosition(this) + ", parseTrends - no group:" + group + " for current setting");
                } else {
                    DebugLog.error(TAG, "parseTrends - trends provider is null");
                }
            }
            // Buckets are deduplicated first, then allGroups on its own, before allGroups is
            // appended to the recommended-top bucket.
            dedupeAll(trendsMap);
            dedupeAiringsInList(allGroups);
            addRecommendations(trendsMap, allGroups);
        }
        return trendsMap;
    }

    /**
     * Maps an adapter position to its category's service id through the adapter. It returns null
     * when the adapter is not sectioned or the position falls outside categories.
     */
    private String getServiceIdOfCategory(int adapterPos) {
        String id = null;
        if (mRecycler != null && mRecycler.getAdapter() instanceof SectionedGridAdapter) {
            int categoryPosition = ((SectionedGridAdapter) mRecycler.getAdapter()).getCategoryPosition(adapterPos);
            if (categories != null && categoryPosition >= 0 && categoryPosition < categories.size()) {
                id = categories.get(categoryPosition).getServiceId();
            } else {
                DebugLog.error(TAG, String.format("getServiceIdOfCategoryFromTilePosition Invalid categoryPosition: %s", categoryPosition));
            }
        }
        return id;
    }

    /**
     * Adds a new RecListListener for this fragment on every call; Ua calls it on each start of a
     * recorded tab.
     */
    private void registerRecListener() {
        RecListManager manager = RecListManager.getInstance();
        if (manager != null)
            manager.addListener(new RecListListener(this));

    }

    /**
     * The force flag is passed through: forceRefresh passes true and updateTrends passes false.
     */
    private void startUpdate(boolean force) {
        RecListManager manager = RecListManager.getInstance();
        if (manager != null) {
            manager.update(getActivity(), new RecUpdateCallback(W(), 0), force);
        }
    }

    /**
     * Appends allGroups to the first recommended-top category. The size check keeps the index
     * within trendsMap; with no such category, nothing is added.
     */
    private void addRecommendations(List<List<Trend<?>>> trendsMap, List<Trend<?>> allGroups) {
        if (allGroups == null || allGroups.size() == 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < categories.size(); i++) {
            CategoryItem item = categories.get(i);
            if (item == null)
                continue;
            final String service = item.getServiceId();
            if (service != null && service.equals("service://tv?type=recommended-top")) {
                index = i;
                break;
            } else {
                index = -1;
            }
        }

        if (index != -1 && index < trendsMap.size())
            trendsMap.get(index).addAll(allGroups);
    }

    private boolean isBroadcastCategory(String group) {
        return group.equals("broadcast");
    }

    /**
     * Resets sLikedMap to empty, then asks UiServiceHelper to reload every saved keyword that has
     * a stored value under its own name in the dux.KeywordGroup preferences.
     */
    private void restoreKeywordLikes() {
        List<String> order;
        String value;

        SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        order = getKeywordOrder();
        if (order != null) {
            sLikedMap = new HashMap<>();
            for (String key : order) {
                if ((value = pref.getString(key, null)) != null) {
                    UiServiceHelper uiHelper = UiServiceHelper.getInstance();
                    if (uiHelper != null)
                        uiHelper.loadKeyword(key, value, true, true);
                }
            }
        }

    }

    /**
     * Logs the tab id for this position together with a category id; a null category logs the tab
     * alone.
     */
    private void logTabScreen(String categoryItem) {
        String id = TopPicksTabList.getInstance().getTabIdFromIndex(tabPosition);
        ActionLogger.getInstance().logTabScreen(id, categoryItem);
    }

    public void logTabScreenDefault() {
        logTabScreen((String) null);
    }

    /**
     * Requires a LauncherActivity holding a ContentFragment in fragment_container. Otherwise
     * requireNonNull or the cast throws.
     */
    private void showContentFragment(String key) {
        ContentFragment fragment = (ContentFragment) Objects.requireNonNull(((LauncherActivity) Objects.requireNonNull(getActivity())).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        fragment.showContent(key);
    }

    @Override
    public void onShowContent(String key) {
        showContentFragment(key);
    }

    @Override
    public void Va() {
        DebugLog.info(TAG, "onStop");
        super.Va();

        mHandler.removeCallbacks(mAutoTick);
        mAutoTick = null;

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        if (TopPicksManager.getCurrent() != null) {
            TopPicksManager.getCurrent().removeListener(mUpdateListener);
            TopPicksManager.getCurrent().removeTab(this);
        }

        // c reads this key into firstLaunch, so once any stop has happened, later loads are
        // treated as not the first launch.
        AppConfig.sSharedPreferences.edit().putBoolean("current_zoom_level", false).commit();

        stopped = true;
        lastOrientation = getActivity().getResources().getConfiguration().orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            wasInMultiWindow = getActivity().isInMultiWindowMode();

        if (hasFavoriteContents && UiServiceHelper.getInstance() != null) {
            UiServiceHelper.getInstance().stopLoaders();
            UiServiceHelper.getInstance().clear();
        }
    }

    /**
     * Opens profile settings in demographic update mode, with a back action and a not-yet option
     * but no OK button.
     */
    private void openDemographicSettings() {
        Intent intent = new Intent(getActivity(), SettingsProfileScreenActivity.class);
        intent.putExtra("profile_settings_enable_back", true);
        intent.putExtra("profile_settings_add_not_yet_option", true);
        intent.putExtra("profile_settings_show_ok_button", false);
        intent.putExtra("profile_settings_screen_type", ActionLogUtil.ScreenId.SCREEN_DEMOGRAPHIC_UPDATE);

        startActivity(intent);
    }

    public String getTabKey() {
        return key;
    }

    /**
     * Only setBusy uses this field, as its one-shot status 13 hold.
     */
    public int mBusyState = 0;
    /**
     * Final so that the same instance added in Ua is the one removed in Va.
     */
    public final TopPicksManager.Listener mUpdateListener =
            new TopPicksUpdateListener(this);

    /**
     * Stored for a controller created later; an existing controller is updated and laid out again
     * at once.
     */
    public void setSectionedLayout(boolean enabled) {
        sectionedLayout = enabled;
        if (mGridController != null) {
            mGridController.setSectionedLayout(sectionedLayout, tabPosition);
            mGridController.updateLayout();
        }
    }

    interface SectionedLayoutListener {
        void onSectionedLayoutChanged(boolean enabled, int position);
    }

    /**
     * forceRefresh and onConfigurationChanged both reload the controller with FORCE_REFRESH_ONLY.
     */
    enum ReloadState
    {
        ALL_REFRESH,
        FORCE_REFRESH_ONLY,
        AD_STATE_CHANGED_REFRESH_ONLY
    }
}
