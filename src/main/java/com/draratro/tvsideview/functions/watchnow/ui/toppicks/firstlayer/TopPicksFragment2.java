/*
 * Shows one tab of a top-picks screen as a sectioned grid of tiles. The tab's services become
 * categories, trends delivered by a loader request are sorted into those categories and
 * deduplicated, and the result goes to a grid controller. Lifecycle callbacks drive the flow:
 * onActivityCreated reads the tab arguments and which optional sections (favorite contents,
 * recorded contents) the tab has, onCreateView builds the grid, onStart binds the shared service
 * helper and starts a load, and onStop and onDestroy release listeners, loaders and the broadcast
 * receiver. A handler-posted refresh task first runs 18 seconds after onStart and then every 60
 * seconds, and a local broadcast on UPDATE_ACTION reloads the controller. The fields trends,
 * categories and gridController, along with the refreshPending and isLoadPaused flags, decide when
 * new data reaches the grid.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.ui.data.IMultiLoaderListener;
import com.draratro.sel.espresso.ui.data.MultiTrendsRequest;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.TopPicksUtil;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.general.SettingsProfileScreenActivity;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.UiServiceHelper;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.velnenor.cardview.CardCommon;

import categories.CategoryItem;
import promotion.banner.PromotionBannerSelector;
import app.recording3.RecordingUpdateManager;
import app.recording.core.RecordingKey;
import app.recording.errors.ReservationErrorHandler;
import app.recording2.TitleManager;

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

/**
 * Implements several callback interfaces, so the service helper, loader requests, the tab
 * container and the grid controller all call back into this one fragment, which keeps the tab's
 * state.
 */
public class TopPicksFragment2 extends Fragment implements TopPicksListener, IMultiLoaderListener, TopPicksFragment.TabContent, TopPicksSectionedGridControllerHelper.TitleListener {
    public static final String TAG = "N";
    public static final String ARG_KEY = "key";
    public static final String ARG_VALUE = "value";
    public static final String ARG_POSITION = "position";
    /**
     * Added to tabPosition to give each tab's MultiTrendsRequest its own loader id. The
     * recorded-contents loader uses tabPosition + 114 instead, so tab 2 uses ids 16 and 116.
     */
    public static final int REQUEST_ID_OFFSET = 14;
    public String key;
    public String value;
    public DownloadListener downloadListener;
    public MultiTrendsRequest trendsRequest;
    /**
     * Shared fallback that handleTrends assigns when a null Trends arrives, so trends is never
     * null when applyTrends runs.
     */
    public final Trends emptyTrends = new Trends();
    public Trends trends = emptyTrends;
    public ParallaxRecyclerView recyclerView;
    public List<CategoryItem> categories;
    public ProgressBar progressBar;
    public View rootView;
    /**
     * Recorded in onStop together with lastMultiWindowMode; onCreateView compares both to decide
     * whether the previous rootView can be returned as is.
     */
    public int lastOrientation;
    public boolean lastMultiWindowMode;
    public TopPicksUpdateReceiver updateReceiver;
    /**
     * Multiplied by 1000 before postDelayed, giving a 60000 ms period for the refresh task.
     */
    public static final int REFRESH_INTERVAL_SECONDS = 60;
    /**
     * Grid columns for portrait and landscape. Any other orientation value falls back to the
     * portrait count.
     */
    public static final int PORTRAIT_SPAN_COUNT = 3;
    public static final int LANDSCAPE_SPAN_COUNT = 5;
    public Runnable refreshTask;
    public int tabPosition;
    public boolean isVisibleToUser;
    public LoaderManager loaderManager;
    /**
     * Recorded title items from the recorded-contents loader, handed to the controller together
     * with every grid update in updateGrid.
     */
    public ArrayList<RecordedTitleItem> services = new ArrayList<>();
    public static final boolean FEATURE_FLAG = false;
    /**
     * Set by forceRefresh. While it is true, updateGrid drops updates until shouldLoadTrends
     * returns true, and setBusyState does not hide the grid behind the progress bar.
     */
    public boolean refreshPending = false;
    public TopPicksSectionedGridController gridController;
    /**
     * Created with the fragment on the thread that builds it. It runs the refresh task and the
     * deferred trends request from onStart.
     */
    public final Handler handler = new Handler();
    public static final String UPDATE_ACTION = "update.toppicks.intent";
    public boolean hasFavoriteContents;
    public TopPicksRecContentsLoader trendsLoader;
    public androidx.loader.app.LoaderManager supportLoaderManager;
    public boolean hasRecordedContents;
    /**
     * Set by onConnected right after it fetches, and cleared in onResume when the launcher reports
     * its saved-state flag. While it is true, onStart skips markPending and onConnected does not
     * fetch again.
     */
    public boolean isLoadPaused = false;
    /**
     * Read from the "current_zoom_level" preference in onActivityCreated, defaulting to true.
     * onStop writes false, so later tabs start with false; when false, onLoadFinished clears the
     * busy indicator.
     */
    public boolean isZoomLevel = true;
    /**
     * False until the first scroll state change. That first change also triggers
     * applyKeywordGroups on favorite tabs.
     */
    public boolean hasScrolled = false;
    /**
     * Visible range recorded at the last logged scroll, used by logScrollPosition to tell forward
     * from reverse scrolling.
     */
    public int lastFirstVisiblePosition = 0;
    public int lastLastVisiblePosition = 0;
    /**
     * Set in onStop and not cleared anywhere in this class. Once true, onCreateView may reuse the
     * old view and onStart loads trends right away.
     */
    public boolean isStopped = false;
    /**
     * Holds 13 after a not-busy call found the helper missing or in state 13. The next busy call
     * is then swallowed and resets it to 0.
     */
    public int pendingBusyState = 0;


    /**
     * Stores key, value and position both in the arguments Bundle, which onActivityCreated reads
     * back after recreation, and directly in the fields, so they are usable before
     * onActivityCreated runs.
     */
    public static TopPicksFragment2 newInstance(String key, String value, int position) {
        TopPicksFragment2 fragment = new TopPicksFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_VALUE, value);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        fragment.key = key;
        fragment.value = value;
        fragment.tabPosition = position;
        return fragment;
    }

    /**
     * Periodic refresh. It holds the fragment weakly, so a queued run does not keep the fragment
     * reachable, and it returns quietly once the fragment is gone.
     */
    public static class RefreshTask implements Runnable {
        public final WeakReference<TopPicksFragment2> fragmentRef;

        public RefreshTask(TopPicksFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            TopPicksFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // tabId stays null when no tab list exists or the index has no id. In both cases the
            // controller reload branch is taken instead of a service fetch.
            String tabId = null;
            if (TopPicksTabList.getInstance() != null) {
                tabId = TopPicksTabList.getInstance().getTabIdFromIndex(getTabPosition(fragment));
            }
            if (tabId != null && (tabId.equals("service://tvsideview/toppicks/tab?type=now-on-air")
                    || tabId.equals("service://tvsideview/toppicks/tab?type=top"))) {
                // The now-on-air and top tabs fetch their feed from the service with false as the
                // third argument; other tabs only reload the existing grid controller, if one
                // exists.
                TopPicksServiceHelper.obtainInstance(fragment.getActivity(), fragment.getLoaderManager())
                .fetchWithListener(getKeyOf(fragment), getValueOf(fragment), false, null);
            } else if (getGridController(fragment) != null) {
                getGridController(fragment).reload();
            }

            // Removing before posting keeps at most one queued copy of this task on the fragment's
            // handler. The cycle continues until onStop removes the callbacks.
            getHandler(fragment).removeCallbacks(this);
            getHandler(fragment).postDelayed(this, REFRESH_INTERVAL_SECONDS * 1000);
        }
    }

    /**
     * Reloads the grid on a local UPDATE_ACTION broadcast. The controller is held weakly, and
     * updateGrid swaps controllerRef once the controller is created, because onCreate registers
     * the receiver before any controller exists.
     */
    public static class TopPicksUpdateReceiver extends BroadcastReceiver {
        public WeakReference<TopPicksSectionedGridController> controllerRef;

        public TopPicksUpdateReceiver(TopPicksSectionedGridController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TopPicksSectionedGridController controller = controllerRef.get();
            if (controller != null) {
                controller.reload();
            }
        }
    }

    /**
     * Entry point for loader results from onLoadFinished. A null result becomes emptyTrends, so
     * the grid is rebuilt with empty sections rather than left stale.
     */
    private void handleTrends(Trends trends) {
        MiscUtils.checkStopWatch("onTrends()");
        this.trends = trends != null ? trends : emptyTrends;
        MiscUtils.checkStopWatch("parseTrends done");

        applyTrends(this.trends);
    }

    /**
     *
     * @param groupedTrendsList - details about contents
     */
    public static void deduplicateGroups(List<List<Trend<?>>> groupedTrendsList) {
        for (List<Trend<?>> group : groupedTrendsList) {
            dedupeAirings(group);
        }
    }

    /**
     *
     * @param list - details about contents
     */
    public static void dedupeAirings(List<Trend<?>> list) {
        Map<String, Trend<?>> idToTrendMap = new HashMap<>();
        List<Trend<?>> filteredTrends = new ArrayList<>();
        // Deduplication runs only when the first trend's group says multiple airings are not
        // needed; otherwise the list is left untouched. Only airings().get(0) is read; a trend
        // without airings counts as not ended.
        if (!list.isEmpty() && TopPicksUtil.isMultipleAiringsNotRequired(((Program) list.get(0).data()).trendsGroup())) {
            // Walks the trends in order and keys them by "trends_programId". A first sighting is
            // kept only if its first airing ends after now, or it has no airings. A repeat is
            // compared with the kept trend through pickBetterTrend.
            for (Trend<?> trend : list) {
                List<Airing> currentAiringList = ((Program) trend.data()).airings();
                long currentEndTime = (currentAiringList == null || currentAiringList.isEmpty()) ? Long.MAX_VALUE : currentAiringList.get(0).endTime();
                long currentDateInMillis = System.currentTimeMillis();
                // HashMap accepts a null key, so all trends without a program id are treated as
                // one program.
                String currentProgramId = ((Program) trend.data()).data().getString("trends_programId");
                if(idToTrendMap.containsKey(currentProgramId)){
                    Trend<?> currentSelectedTrend = idToTrendMap.get(currentProgramId);
                    // Example: now 18:00, kept X1 starts 20:00 and repeat X2 starts 19:00, both
                    // still to end. pickBetterTrend returns X2, which then replaces X1.
                    Trend<?> betterTrend = pickBetterTrend(currentSelectedTrend, trend);
                    if(betterTrend != null && !betterTrend.equals(currentSelectedTrend)){
                        idToTrendMap.put(currentProgramId, betterTrend);
                        // Inserting the winner at the loser's index and then removing the loser
                        // keeps the winner in the slot where that program first appeared.
                        filteredTrends.add(filteredTrends.indexOf(currentSelectedTrend), betterTrend);
                        filteredTrends.remove(currentSelectedTrend);
                    }
                } else {
                    if(currentEndTime > currentDateInMillis){
                        filteredTrends.add(trend);
                        idToTrendMap.put(currentProgramId, trend);
                    }
                }
            }
            // The list is rewritten in place, because callers hold references to these exact group
            // lists.
            list.clear();
            list.addAll(filteredTrends);
        }
    }

    /**
     *
     * @param firstTrend - details about content
     * @param secondTrend - details about content
     * @return - one of 2 trends based on properties, or null
     */
    public static Trend<?> pickBetterTrend(Trend<?> firstTrend, Trend<?> secondTrend) {
        // Only the first airing of each trend is compared. When both trends have airings, the
        // result is null if neither ends after now or both start at the same moment. Otherwise the
        // second trend wins only if it is upcoming and starts before the first.
        List<Airing> firstTrendAiringList = ((Program) firstTrend.data()).airings();
        List<Airing> secondTrendAiringList = ((Program) secondTrend.data()).airings();
        if (firstTrendAiringList != null && !firstTrendAiringList.isEmpty()) {
            if (secondTrendAiringList != null && !secondTrendAiringList.isEmpty()) {
                long firstTrendStartTime = firstTrendAiringList.get(0).startTime();
                long secondTrendStartTime = secondTrendAiringList.get(0).startTime();
                long firstTrendEndTime = firstTrendAiringList.get(0).endTime();
                long secondTrendEndTime = secondTrendAiringList.get(0).endTime();
                long currentTime = System.currentTimeMillis();
                if( (firstTrendEndTime > currentTime || secondTrendEndTime > currentTime)
                        && (firstTrendStartTime != secondTrendStartTime) ) {
                    // Example: now 18:00, first starts 20:00, second starts 19:00, so the second
                    // is returned. If the second had started at 17:00, it is no longer upcoming
                    // and the first is returned.
                    if( (secondTrendStartTime > currentTime && firstTrendStartTime > secondTrendStartTime) ) {
                        return secondTrend;
                    }
                    return firstTrend;
                }
                return null;
            }
        } else if(secondTrendAiringList == null || secondTrendAiringList.isEmpty()){
            return firstTrend;
        }
        return secondTrend;
    }

    /**
     *
     * @param elementName - name of the element
     */
    private void showTabMessage(String elementName) {
        // Requires the activity to be a LauncherActivity whose content container holds a
        // TopPicksFragment.
        Fragment activeFragment = ((LauncherActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((TopPicksFragment) Objects.requireNonNull(activeFragment)).selectTabByName(elementName);
    }

    /**
     *  Launches the demographic settings screen
     */
    private void openDemographicSettings() {
        // onReset is the only caller. The four extras set how SettingsProfileScreenActivity opens:
        // back allowed, a "not yet" option shown, no OK button, and a demographic-update screen
        // id.
        Intent dialogIntent = new Intent(getActivity(), SettingsProfileScreenActivity.class);
        dialogIntent.putExtra("profile_settings_enable_back", true);
        dialogIntent.putExtra("profile_settings_add_not_yet_option", true);
        dialogIntent.putExtra("profile_settings_show_ok_button", false);
        dialogIntent.putExtra("profile_settings_screen_type", ActionLogUtil.ScreenId.SCREEN_DEMOGRAPHIC_UPDATE);
        startActivity(dialogIntent);
    }

    /**
     * Initialize the Fragment
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reading the arguments again matters after recreation, when the fields set by newInstance
        // are back at their defaults.
        key = getArguments().getString(ARG_KEY);
        value = getArguments().getString(ARG_VALUE);
        tabPosition = getArguments().getInt(ARG_POSITION);
        categories = new ArrayList<>();
        loaderManager = getActivity().getLoaderManager();

        // A tab has favorite or recorded sections only when its service list at tabPosition
        // contains the matching service id. These two flags gate most of the optional work
        // elsewhere in the class.
        Service timeService = TopPicksTabList.getInstance().getServiceById("service://tv?type=favorite-contents", tabPosition);
        hasFavoriteContents = timeService != null;

        timeService = TopPicksTabList.getInstance().getServiceById("service://tv?type=recorded-contents", tabPosition);
        hasRecordedContents = timeService != null;
        // The support LoaderManager is created only for tabs with recorded contents. For other
        // tabs it stays null, and initRecordedLoader returns early.
        if (hasRecordedContents && supportLoaderManager == null) {
            supportLoaderManager = androidx.loader.app.LoaderManager.getInstance(this);
        }

        SharedPreferences sharedPref = AppConfig.getSharedPreference();
        // Seeds "top_picks_if_modified_since" with 0 only when the key is absent, so an existing
        // value is never reset here. commit writes synchronously.
        if (sharedPref != null && !sharedPref.contains("top_picks_if_modified_since")) {
            sharedPref.edit().putLong("top_picks_if_modified_since", 0).commit();
        }

        // Without shared preferences this is false; with them, a missing key counts as true.
        isZoomLevel = sharedPref != null && sharedPref.getBoolean("current_zoom_level", true);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Uses the same orientation-to-span mapping as onCreateView. Calling applyTrends
        // afterwards rebuilds the sections, because updateGrid passes the new span count into
        // TopPicksTabData.
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        int spanCount;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = TopPicksFragment2.PORTRAIT_SPAN_COUNT;
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = TopPicksFragment2.LANDSCAPE_SPAN_COUNT;
        } else {
            spanCount = TopPicksFragment2.PORTRAIT_SPAN_COUNT;
        }
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        applyTrends(trends);
    }

    /**
     * Registers the receiver for top picks update broadcasts
     * @param savedInstanceState - Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver captures gridController as it is now. If it is still null, updateGrid
        // points the receiver at the controller once it is created.
        updateReceiver = new TopPicksUpdateReceiver(gridController);
        // Registered on the local broadcast manager and unregistered in onDestroy, so the receiver
        // lives for the whole create-to-destroy span, not only while started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, new IntentFilter(UPDATE_ACTION));
    }

    /**
     *
     * @param inflater - LayoutInflater
     * @param container - ViewGroup
     * @param savedInstanceState - Bundle
     * @return - root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MiscUtils.checkStopWatch(TAG + " onCreateView");

        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        boolean isMultiWindow = getActivity().isInMultiWindowMode();
        boolean isSameMode = isMultiWindow == lastMultiWindowMode;

        // The old view is reused only after an onStop, and only if orientation and multi-window
        // mode match the values saved there. Otherwise a new layout is inflated, and onStart
        // reattaches the existing controller to the new RecyclerView.
        if (isStopped && rootView != null && currentOrientation == lastOrientation && isSameMode) {
            //reuse XML layout and controller
            return rootView;
        }
        rootView = inflater.inflate(R.layout.toppicks_fragment, container, false);
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.gv_grid_overlay);
        int spanCount;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = TopPicksFragment2.PORTRAIT_SPAN_COUNT;
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = TopPicksFragment2.LANDSCAPE_SPAN_COUNT;
        } else {
            spanCount = TopPicksFragment2.PORTRAIT_SPAN_COUNT;
        }

        //create and assign Grid Layout Manager to recyclerview
        GridLayoutManager mLayoutManager = new GridLayoutManager(this.getActivity(), spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        View emptyView = rootView.findViewById(R.id.recyclerView_empty);
        recyclerView.setEmptyView(emptyView);

        // On the top tab, each settle into the idle state logs the visible category.
        // logTabScreenOnSameCategory is true only if the idle state arrives before any other state
        // change has set hasScrolled. The first state change of any kind sets hasScrolled and, on
        // favorite tabs, loads the keyword groups.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if( newState == RecyclerView.SCROLL_STATE_IDLE && TopPicksTabList.getInstance().isTopTab(getTabPosition(TopPicksFragment2.this))) {
                    logScrollPosition(!hasScrolled(TopPicksFragment2.this));
                }
                if(!hasScrolled(TopPicksFragment2.this)) {
                    setScrolled(TopPicksFragment2.this, true);
                    if(hasFavoriteContents(TopPicksFragment2.this)) {
                        applyKeywordGroups(TopPicksFragment2.this);
                    }
                }
            }
        });

        return rootView;
    }

    /** clean up
     *
     */
    @Override
    public void onDestroy() {
        android.app.Activity activity = getActivity();
        // requireNonNull throws if the fragment is no longer attached. Mode 0 puts the window's
        // soft input mode back to its default.
        Objects.requireNonNull(activity).getWindow().setSoftInputMode(0);
        // Only the top tab owns the promotion banner listener, as set in onStart and updateGrid,
        // so only it clears the banner state and the logged promotion list.
        if(TopPicksTabList.getInstance().isTopTab(tabPosition)) {
            PromotionBannerSelector.getInstance().clearListener();
            PromotionBannerSelector.getInstance().reset();
            ActionLogManager.getInstance().clearPromotionList();
        }
        super.onDestroy();
        // Both loaders are destroyed with the manager they were started on: the framework
        // LoaderManager for trends and the support one for recorded contents.
        if (trendsRequest != null) {
            trendsRequest.destroy(loaderManager);
        }
        if (trendsLoader != null) {
            trendsLoader.destroy(supportLoaderManager);
        }

        tabPosition = 0;
        if (categories != null) {
            categories.clear();
        }
        categories = null;

        // The grid controller gets STOP here, PAUSE in onPause and START in onResume.
        if (gridController != null) {
            gridController.handleAdgControl(TopPicksSectionedGridController.AdgControl.STOP);
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        updateReceiver = null;

        // Drops the listener that registerRecordedListener put on the shared
        // RecordingUpdateManager.
        if (hasRecordedContents) {
            RecordingUpdateManager manager = RecordingUpdateManager.getInstance();
            if (manager != null) {
                manager.clearListener();
            }
        }
    }

    @Override
    public void onLoadFinished(int requestId, Trends trends, @NonNull List<String> requestKeys) {
        // Until the service helper is ready, loader results are dropped (the tab fetches its feed
        // when the service connects, and the loader brings it in).
        if (TopPicksServiceHelper.getInstance() != null && !TopPicksServiceHelper.getInstance().isReady()) {
            return;
        }
        // With zoom level off, any finished load hides the progress bar, even when the result
        // itself is then ignored.
        if (!isZoomLevel) {
            setBusyState(false);
        }
        // requestKeys must be non-empty. loadTrends always puts this tab's key first, so a result
        // is applied only when that key starts with "dux.TopPicksTab"; results for keyword keys
        // alone are ignored.
        if (requestKeys.get(0).startsWith("dux.TopPicksTab")) {
            handleTrends(trends);
        }
    }

    /**
     * Pauses the grid controller
     */
    @Override
    public void onPause() {
        super.onPause();
        if (gridController != null) {
            // Pairs with the START in onResume; a controller created after this point receives no
            // PAUSE here.
            gridController.handleAdgControl(TopPicksSectionedGridController.AdgControl.PAUSE);
        }
    }

    /**
     * Method to reload the UI
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Only when the LauncherActivity reports its saved-state flag: the pause on fetching
            // is lifted and the requests are torn down. cancelRequests nulls trendsRequest, so
            // loadTrends builds and initializes a fresh one.
            if (getActivity() instanceof LauncherActivity) {
                if (((LauncherActivity) getActivity()).hasSavedStateFlag()) {
                    isLoadPaused = false;
                    cancelRequests();
                    loadTrends();
                }
            }
        }
        if (gridController != null) {
            gridController.handleAdgControl(TopPicksSectionedGridController.AdgControl.START);
        }
    }

    /**
     * Method to reconnect the service and load the trends
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registering this fragment as an item lets the shared helper track it; onStop removes it
        // again.
        TopPicksServiceHelper helper = TopPicksServiceHelper.obtainInstance(getActivity(), getLoaderManager());
        helper.addItem(this);
        if (hasFavoriteContents) {
            // Creating the UiServiceHelper here is what lets getInstance return it later in
            // shouldLoadTrends and applyKeywordGroupsToHelper.
            UiServiceHelper.getOrCreateInstance(getActivity(), getActivity().getLoaderManager());
        }
        if (hasRecordedContents) {
            registerRecordedListener();
        }
        if (gridController != null && TopPicksTabList.getInstance().isTopTab(tabPosition)) {
            PromotionBannerSelector.getInstance().setListener(gridController);
        }
        // markPending is skipped while loads are paused, so a fragment that already fetched on
        // connect does not queue another.
        if (!isLoadPaused) {
            helper.markPending(this);
        }
        // If the fragment was stopped before, or the helper is ready, trends load now. A
        // controller still bound to an older RecyclerView is reattached to the newly inflated one
        // first.
        if(isStopped || helper.isReady()) {
            // After a new view was inflated the controller still points at the old RecyclerView,
            // so it is reattached before the load.
            if (gridController != null && gridController.getRecyclerView() != recyclerView) {
                gridController.attachView(recyclerView);
                loadTrends();
            } else {
                loadTrends();
            }
        } else {
            // When not stopped and the helper is not ready, the load is deferred one handler turn
            // instead of running inside onStart.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestTrends(TopPicksFragment2.this);
                }
            });
        }

        helper.bindService();
        // Routes the helper's busy and connected callbacks for this key to topPicksListener;
        // onStop removes it.
        helper.addListener(key, topPicksListener);

        // A new task is made on every start, because onStop nulls refreshTask. The first run comes
        // after 18000 ms, not the regular 60 s period.
        refreshTask = new RefreshTask(this);
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 18000L);
    }

    /**
     * Stops the refresh timer and releases the service listeners
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending refresh before nulling the field, since removeCallbacks needs the
        // same Runnable instance.
        handler.removeCallbacks(refreshTask);
        refreshTask = null;
        ActionBar bar = getActivity().getActionBar();
        if (bar != null) {
            bar.show();
        }
        if (TopPicksServiceHelper.getInstance() != null) {
            TopPicksServiceHelper.getInstance().removeListener(topPicksListener);
            TopPicksServiceHelper.getInstance().removeItem(this);
        }
        // Saves "current_zoom_level" as false synchronously, so the next onActivityCreated reads
        // isZoomLevel as false.
        AppConfig.sSharedPreferences.edit()
                .putBoolean("current_zoom_level", false)
                .commit();
        // Saves what onCreateView needs to decide whether the current rootView can be reused.
        isStopped = true;
        lastOrientation = getActivity().getResources().getConfiguration().orientation;
        lastMultiWindowMode = getActivity().isInMultiWindowMode();

        if (hasFavoriteContents && UiServiceHelper.getInstance() != null) {
            // Marks the keyword helper pending before releasing it; onStart creates it again for
            // favorite tabs.
            UiServiceHelper.getInstance().markPending();
            UiServiceHelper.getInstance().release();
        }
    }

    /**
     *
     * @return - tabkey
     */
    public String getKey() {
       return key;
    }

    /**
     * Returns the list of keywords in the order which they appear in
     *
     * @return keywords list
     */
    public final List<String> getKeywordOrder() {
        // The order is stored as one comma-separated string. split with limit 0 drops trailing
        // empty strings, so "a,b," gives [a, b], while an empty or missing value gives [""], which
        // shouldLoadTrends checks for. The list is fixed-size, and null is returned when the
        // fragment is detached.
        if (getActivity() != null) {
            SharedPreferences groupPrefs = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
            String listWithComma = groupPrefs.getString("dux.KeywordOrder","");
            return Arrays.asList(listWithComma.split(",", 0));
        }

        return null;
    }

    /**
     * Fetch serviceId from tile position
     *
     * @param position position of tile
     *
     * @return ServiceId
     */
    public final String getServiceIdForTile(int position) {
        // The adapter maps a tile position to its section index, and that index selects a
        // category. The result is null when the adapter is not the sectioned type or the index is
        // outside categories.
        String categoryName = null;
        if (recyclerView != null && recyclerView.getAdapter() instanceof TopPicksSectionedGridAdapter) {
            int categoryPosition = ((TopPicksSectionedGridAdapter) recyclerView.getAdapter()).sectionIndexFor(position);
            if (categories != null && categoryPosition >= 0 && categoryPosition < categories.size()) {
                categoryName = categories.get(categoryPosition).getName();
            } else {
                String.format("getServiceIdOfCategoryFromTilePosition Invalid categoryPosition: %s", categoryPosition);
            }
        }
        return categoryName;
    }

    public final boolean isBroadcastType(String trendsGroup) {
        // trendsGroup must be non-null; the only caller checks this first.
        if (trendsGroup.equals("broadcast")) {
            return true;
        }
        return false;
    }

    public final boolean shouldLoadTrends() {
        // Three gates: the helper reports state 14 for this tab's key; keyword groups for a
        // non-empty keyword order are not ready yet; recordings are still updating. If none
        // applies, loading may go on.
        if (TopPicksServiceHelper.getInstance() != null
                && TopPicksServiceHelper.getInstance().getState(key) == 14) {
            return false;
        }
        if (hasFavoriteContents && UiServiceHelper.getInstance() != null) {
            List<String> keywords = getKeywordOrder();
            if (keywords != null && keywords.size() != 0 && !Objects.equals(keywords.get(0), "") &&
                    !UiServiceHelper.getInstance().isKeywordGroupsReady(keywords)) {
                return false;
            }
        }

        if (hasRecordedContents && RecordingUpdateManager.getInstance() != null) {
            return !RecordingUpdateManager.getInstance().isUpdating();
        }
        return true;
    }

    public final void applyKeywordGroupsToHelper() {
        // Each keyword in the saved order is looked up as a key in the same preferences file. Only
        // keywords with a stored group name are sent to the UiServiceHelper for loading; the
        // others are skipped.
        SharedPreferences groupPrefs = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        List<String> keywords = getKeywordOrder();
        if (keywords != null) {
            for (String keyword : keywords) {
                String groupName = groupPrefs.getString(keyword, null);
                if (groupName != null) {
                    UiServiceHelper helper = UiServiceHelper.getInstance();
                    if (helper != null) {
                        helper.setKeywordAndLoad(keyword, groupName, true, true);
                    }
                }
            }
        }
    }

    /**
     * Loads Recorded Contents
     */
    public final void loadRecordedContents(boolean isForceUpdate) {
        // Does nothing when no RecordingUpdateManager exists. The boolean is passed through as the
        // update's force flag; forceRefresh passes true and applyTrends false.
        RecordingUpdateManager manager = RecordingUpdateManager.getInstance();
        if (manager != null) {
            manager.startUpdateInternal(getActivity(), new TopPicksLoadListener(getContext(), 0), isForceUpdate);
        }
    }

    @Override
    public void onItemsLoaded(int requestId, ArrayList<RecordedTitleItem> items) {
        // Items are dropped while the helper exists but is not ready. They are stored otherwise,
        // but applied now only if no trends request is loading, since the finished trends load
        // will apply them anyway.
        if (TopPicksServiceHelper.getInstance() != null && !TopPicksServiceHelper.getInstance().isReady()) {
            return;
        }
        this.services = items;
        if (trendsRequest != null && trendsRequest.isLoading()) {
            return;
        }
        applyTrends(trends);
    }

    /**
     * Scrolls to the top of the grid
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Refreshes the recycler adapters
     *
     * @param groupedTrendsList the list of updates entities
     * @param updateGridTiles true if tile contents should be updated
     */
    public final synchronized void updateGrid(List<List<Trend<?>>> groupedTrendsList, boolean updateGridTiles) {
        // synchronized keeps grid rebuilds on this fragment from interleaving.
        MiscUtils.checkStopWatch("onServiceUpdate " + key);

        // During a forced refresh, updates are dropped until shouldLoadTrends passes; the first
        // update that passes clears the flag.
        if (refreshPending) {
            if (shouldLoadTrends()) {
                refreshPending = false;
            } else {
                return;
            }
        }

        // busyState becomes 1 when no helper exists.
        int busyState = TopPicksServiceHelper.getInstance() != null ? TopPicksServiceHelper.getInstance().getState() : 1;
        // An empty list, as when the tab has no categories, leaves the grid untouched and also
        // skips rescheduling the refresh task.
        if (groupedTrendsList != null && groupedTrendsList.size() == 0) {
            return;
        }

        CardCommon.refreshChannels(getContext());

        // Bundles the grouped tiles with the tab list, busy state, position, key and the current
        // span count, so the controller lays out sections for the current column count.
        TopPicksTabData tabData = new TopPicksTabData(
                groupedTrendsList,
                TopPicksTabList.getInstance(),
                busyState,
                tabPosition,
                key,
                ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());

        if (updateGridTiles) {
            // The controller is created on the first tile update. The broadcast receiver and, on
            // the top tab, the promotion banner selector are pointed at it, since both were set up
            // while it was still null.
            if (gridController == null) {
                gridController = new TopPicksSectionedGridController(getActivity(), isVisibleToUser, this);
                if (updateReceiver != null) {
                    updateReceiver.controllerRef = new WeakReference<>(gridController);
                }
                if (TopPicksTabList.getInstance().isTopTab(tabPosition)) {
                    PromotionBannerSelector.getInstance().setListener(gridController);
                }
            }
            gridController.setRecyclerView(recyclerView);
            gridController.updateSections(tabData, services);
        }
        // Each update that gets this far pushes the next automatic refresh a full 60 s out, so a
        // fast stream of updates keeps delaying it.
        if (TopPicksServiceHelper.getInstance() != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, REFRESH_INTERVAL_SECONDS * 1000);
        }
    }

    /**
     * Groups trends by the category their trends group belongs to.
     *
     * @param trends trends (tile data) received from service
     * @return data and section positions
     */
    public final List<List<Trend<?>>> groupTrendsByCategory(Trends trends) {
        // One list per category at the same index, so group i always belongs to categories.get(i).
        // Empty groups stay in place.
        List<List<Trend<?>>> categorizedTrendsList = createEmptyGroups();

        if (trends != null && trends.data().size() > 0) {
            ArrayList<Trend<?>> trendsArray = trends.data();

            List<String> order = getKeywordOrder();
            // Collapse categories and build map
            for (Trend<?> item : trendsArray) {
                Program program = (Program) item.data();
                String type = program.trendsGroup();
                String contentHandler = program.data().getString("trends_content_handler");
                // Trends without a group are skipped. Trends matching no category stay out of
                // every group, and a null category entry ends the search.
                if (type != null) {
                    int found = -1;

                    List<CategoryItem> catList = categories;
                    for (int i = 0; i < catList.size(); i++) {
                        CategoryItem category = catList.get(i);
                        if (category == null) {
                            break;
                        }
                        // The first category that matches wins. A trend matches when its group
                        // equals the category's name (getServiceId). A "genre.tab" trend goes to the
                        // favorite-genre category, matched by service id (getName). A broadcast trend whose
                        // content handler appears in the keyword order goes to the
                        // favorite-contents category.
                        if (category.getServiceId().equals(type)
                                || (type.equals("genre.tab")
                                    && category.getName().equals("service://tv?type=favorite-genre"))
                                || (category.getServiceId().equals("service://tv?type=favorite-contents")
                                    && isBroadcastType(type)
                                    && order.contains(contentHandler))) {
                            found = i;
                            break;
                        }
                    }


                    if (found != -1) {
                        categorizedTrendsList.get(found).add(item);
                    }
                }
            }

            // Deduplication runs after grouping, so it works within each category.
            deduplicateGroups(categorizedTrendsList);
        }

        return categorizedTrendsList;
    }

    public void notifyAdapterChanged() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Listener registered with the helper in onStart. onResult shows or hides the busy indicator.
     */
    public final TopPicksServiceHelper.TopPicksListener topPicksListener = new TopPicksServiceHelper.TopPicksListener() {
        @Override
        public void onResult(Boolean isBusyState) {
            setBusyIndicator(TopPicksFragment2.this, isBusyState);
        }

        @Override
        public void onConnected() {
            // The helper is ready once connected (it takes the service before telling the
            // listeners), so the connection fetches the tab's feed. Setting isLoadPaused blocks
            // later fetches until onResume clears it.
            if (TopPicksServiceHelper.getInstance().isReady() && !isLoadPaused(TopPicksFragment2.this) && getKeyOf(TopPicksFragment2.this) != null) {
                setLoadPaused(TopPicksFragment2.this, true);
                //request updated trends
                TopPicksServiceHelper.getInstance().fetchWithListener(getKeyOf(TopPicksFragment2.this), getValueOf(TopPicksFragment2.this), false, null);
            }
        }
    };

    /**
     * Reloads the RecyclerView
     */
    @Override
    public void refreshContent() {
        // After the rebuild, the adapter is detached and reattached on the next handler turn,
        // which makes the RecyclerView drop and rebind all of its views. new Handler() uses the
        // calling thread's looper.
        applyTrends(trends);
        if (recyclerView.getAdapter() instanceof TopPicksSectionedGridAdapter) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    TopPicksSectionedGridAdapter adapter = (TopPicksSectionedGridAdapter) getRecyclerView(TopPicksFragment2.this).getAdapter();
                    getRecyclerView(TopPicksFragment2.this).setAdapter(null);
                    getRecyclerView(TopPicksFragment2.this).setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Initializes the recorded contents loader or restarts it
     */
    public final void initRecordedLoader() {
        // Returns early on tabs without recorded contents, where supportLoaderManager stays null.
        // The first call creates the loader with id tabPosition + 114 and initializes it; later
        // calls restart it.
        if (supportLoaderManager == null) {
            return;
        }
        if (trendsLoader == null) {
            trendsLoader = new TopPicksRecContentsLoader(tabPosition + 114, this, getActivity().getApplicationContext());
            trendsLoader.init(supportLoaderManager);
        } else {
            trendsLoader.restart(supportLoaderManager);
        }
    }

    /**
     * Static accessors and setters let the nested task, the receiver and the anonymous listeners
     * reach fields through a fragment reference. Each setter returns the value it stored.
     */
    public static String getKeyOf(TopPicksFragment2 fragment) {
        return fragment.key;
    }
    public static boolean isLoadPaused(TopPicksFragment2 fragment) {
        return fragment.isLoadPaused;
    }
    public static boolean setLoadPaused(TopPicksFragment2 fragment, boolean loadPaused) {
        fragment.isLoadPaused = loadPaused;
        return loadPaused;
    }
    public static ParallaxRecyclerView getRecyclerView(TopPicksFragment2 fragment) {
        return fragment.recyclerView;
    }
    public static boolean hasFavoriteContents(TopPicksFragment2 fragment) {
        return fragment.hasFavoriteContents;
    }
    public static boolean hasScrolled(TopPicksFragment2 fragment) {
        return fragment.hasScrolled;
    }
    public static int getTabPosition(TopPicksFragment2 fragment) {
        return fragment.tabPosition;
    }
    public static boolean hasRecordedContents(TopPicksFragment2 fragment) {
        return fragment.hasRecordedContents;
    }
    public static Handler getHandler(TopPicksFragment2 fragment) {
        return fragment.handler;
    }
    public static boolean setScrolled(TopPicksFragment2 fragment, boolean scrolled) {
        fragment.hasScrolled = scrolled;
        return scrolled;
    }

    public static String getValueOf(TopPicksFragment2 fragment) {
        return fragment.value;
    }

    public static TopPicksSectionedGridController getGridController(TopPicksFragment2 fragment) {
        return fragment.gridController;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void applyKeywordGroups(TopPicksFragment2 fragment) {
        fragment.applyKeywordGroupsToHelper();
    }

    public static void requestTrends(TopPicksFragment2 fragment) {
        fragment.loadTrends();
    }

    public static boolean isFeatureDisabled() {
        return FEATURE_FLAG;
    }

    @Override
    public void onKeywordChanged(String keywordName) {
        // Called with the chosen keyword name; showTabMessage switches the parent TopPicksFragment
        // to the tab with that name.
        showTabMessage(keywordName);
    }

    @Override
    public void onReset() {
        openDemographicSettings();
    }

    public final void setBusyState(boolean isBusy) {
        MiscUtils.checkStopWatch("busyTopPicks " + isBusy);
        // Does nothing while detached. busy hides the grid behind the progress bar, and not-busy
        // hides the progress bar.
        if (getActivity() != null) {
            if (isBusy) {
                // skip one busy indication after the helper reported state 13
                if (pendingBusyState == 13) {
                    pendingBusyState = 0;
                    return;
                }
                // During a forced refresh the current grid stays on screen, with no progress bar.
                if (!refreshPending) {
                    progressBar.setVisibility(View.VISIBLE);
                    if(recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);

                // Example: not-busy arrives while the helper reports 13. The progress bar hides,
                // the grid keeps its current visibility and pendingBusyState becomes 13, so the
                // next busy call is ignored once.
                if (TopPicksServiceHelper.getInstance() == null ||
                        TopPicksServiceHelper.getInstance().getState() == 13) {
                    pendingBusyState = 13;
                    return;
                }
                if(recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    public static void setBusyIndicator(TopPicksFragment2 fragment, boolean isBusy) {
        fragment.setBusyState(isBusy);
    }
    public final void registerRecordedListener() {
        // Replaces whatever listener the shared manager held. Once a recording update finishes,
        // the recorded loader restarts so recorded tiles refresh.
        RecordingUpdateManager manager = RecordingUpdateManager.getInstance();
        if (manager != null) {
            manager.setListener(new RecordingUpdateManager.UpdateListener() {
                @Override
                public void onUpdateStarted() {
                }

                @Override
                public void onUpdateFinished() {
                    if (hasRecordedContents(TopPicksFragment2.this)) {
                        restartRecordedLoader(TopPicksFragment2.this);
                    }
                }
            });
        }
    }
    public static void restartRecordedLoader(TopPicksFragment2 fragment) {
        fragment.initRecordedLoader();
    }

    public void setVisibleToUser(boolean visibility) {
        // On the top tab, changing from hidden to visible marks promotions as pending for logging,
        // and any hide clears that mark; other tabs only store the flag.
        if (TopPicksTabList.getInstance().isTopTab(tabPosition)) {
            if (this.isVisibleToUser == false && visibility) {
                ActionLogManager.getInstance().setPromotionPending(true);
            } else if (visibility == false) {
                ActionLogManager.getInstance().setPromotionPending(false);
            }
        }
        this.isVisibleToUser = visibility;

        // The controller hears of every visibility change, even when the value did not change.
        if (gridController != null) {
            gridController.onStateChanged(visibility, tabPosition);
        }
    }
    public void refreshTrends() {
        applyTrends(trends);
    }

    public final void applyTrends(Trends trends) {
        // Requires onActivityCreated and onCreateView to have run and onDestroy not yet, since
        // categories and recyclerView are used directly. Categories are rebuilt in service-list
        // order, so group indexes line up with them.
        categories.clear();

        ResultArray serviceList = TopPicksTabList.getInstance().getServiceListByIndex(tabPosition);
        if (serviceList != null) {
            for (Iterator<?> it = serviceList.items.iterator(); it.hasNext(); ) {
                Service service = (Service) it.next();
                String name = TopPicksTabList.getInstance().convertServiceToCategoryName(service);
                categories.add(new CategoryItem(service.id, name));
            }
        }
        // Recorded contents are requested only after the grid update, without forcing; their items
        // come back through onItemsLoaded.
        updateGrid(groupTrendsByCategory(trends), true);

        if (hasRecordedContents) {
            loadRecordedContents(false);
        }
    }

    @Override
    public void loadContent(DownloadListener listener) {
        // The listener is kept for forceRefresh, which passes it to the helper's fetch.
        this.downloadListener = listener;
        forceRefresh();
    }

    /**
     * Returns a list of empty lists where there are as many empty lists as there are sections
     *
     * @return empty lists to contain all categorized trends
     */
    public final List<List<Trend<?>>> createEmptyGroups() {
        // Sized from categories, so groupTrendsByCategory must run after applyTrends has rebuilt
        // that list.
        List<List<Trend<?>>> empty = new ArrayList<>();
        int count = categories.size();
        for (int i = 0; i < count; i++) {
            empty.add(new ArrayList<Trend<?>>());
        }

        return empty;
    }

    /**
     * Initiates a trends load for this item
     */
    public final void loadTrends() {
        // Does nothing while detached. The tab key always comes first, followed by the keyword
        // order on favorite tabs, so key "K" with order [a, b] requests [K, a, b].
        if (getActivity() != null) {
            ArrayList<String> requestKeys = new ArrayList<>();
            requestKeys.add(key);
            if (hasFavoriteContents) {
                requestKeys = appendKeywordOrder(requestKeys);
            }
            // The first load creates the request with id tabPosition + 14 and initializes it.
            // Later loads restart the same request with the new keys.
            if (trendsRequest == null) {
                trendsRequest = new MultiTrendsRequest(
                        tabPosition + REQUEST_ID_OFFSET,
                        this,
                        getActivity().getApplicationContext(),
                        requestKeys);
                trendsRequest.init(loaderManager);
            } else {
                trendsRequest.restart(loaderManager, requestKeys);
            }

            if (hasRecordedContents) {
                initRecordedLoader();
            }
        }
    }

    /**
     * Cancels any pending requests to the service
     */
    public final void cancelRequests() {
        // Clears, destroys and nulls each loader, so the next loadTrends or initRecordedLoader
        // builds new ones instead of restarting old ones.
        if (trendsRequest != null) {
            trendsRequest.clear();
            trendsRequest.destroy(loaderManager);
            trendsRequest = null;
        }
        if (trendsLoader != null) {
            trendsLoader.release();
            trendsLoader.destroy(supportLoaderManager);
            trendsLoader = null;
        }
    }

    public final long getCurrentUtcTimeMillis() {
        // Calendar's millisecond value is epoch based, so the UTC zone does not change the number
        // returned.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * Returns the index of a category represented by an item name.
     *
     * @param categoryName category name
     * @return index of category or -1 if not found
     */
    public int indexOfCategory(String categoryName) {
        // Linear search that gives -1 for a null name, before categories exist, or after onDestroy
        // has nulled them.
        if (categoryName != null && categories != null) {
            int count = categories.size();
            for (int i = 0; i < count; i++) {
                // Matches by the category's service id (getName), not its category name.
                if (categoryName.equals(categories.get(i).getName())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Completely reload data view
     */
    private void forceRefresh() {
        // refreshPending holds back grid updates until shouldLoadTrends passes, and the periodic
        // refresh is removed until the next updateGrid posts it again.
        refreshPending = true;
        handler.removeCallbacks(refreshTask);

        TopPicksTabList.getInstance().setForceRefreshTabList();
        if (TopPicksServiceHelper.getInstance() != null) {
            // Fetches with true as the third argument, where the timed and connection fetches pass
            // false, and hands over the listener from loadContent.
            TopPicksServiceHelper.getInstance().fetchWithListener(key, value, true, downloadListener);
        }
        if (hasFavoriteContents) {
            applyKeywordGroupsToHelper();
        }
        if (hasRecordedContents) {
            loadRecordedContents(true);
        }
    }
    public final ArrayList<String> appendKeywordOrder(ArrayList<String> requestKeys) {
        // Returns a new list: the given keys first, then the saved keyword order. It returns null
        // only for null input, and the order is appended only while attached.
        ArrayList<String> combinedKeywordsOrder = new ArrayList<>();
        if (requestKeys != null) {
            for (String keyword : requestKeys) {
                combinedKeywordsOrder.add(keyword);
            }
            if (getKeywordOrder() != null) {
                for (String keyword : getKeywordOrder()) {
                    combinedKeywordsOrder.add(keyword);
                }
            }
            return combinedKeywordsOrder;
        }
        return null;
    }
    public void logTabScreenDefault() { logTabScreen(null); }
    public final void logTabScreen(String serviceId) {
        // serviceId is null when logged through logTabScreenDefault; otherwise it is the category
        // found for a visible tile.
        String tabId = TopPicksTabList.getInstance().getTabIdFromIndex(tabPosition);
        ActionLogManager.getInstance().reportTopPicksView(tabId, serviceId);
    }
    public void logScrollPosition(boolean logTabScreenOnSameCategory) {
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int firstVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // An unchanged visible range logs nothing and keeps the saved positions.
            if (lastFirstVisiblePosition == firstVisiblePosition && lastLastVisiblePosition == lastVisiblePosition) {
                String.format("addTopPicksViewScreenLogAtScroll Same Positions %s-%s", firstVisiblePosition, lastVisiblePosition);
            } else {
                String previousCategoryServiceId;
                String currentCategoryServiceId;
                // Example: the range moves from 6–14 to 3–11, a reverse scroll, so the categories
                // of tiles 6 and 3 are compared. A move from 0–8 to 3–11 is forward, and tiles 8
                // and 11 are compared.
                if (lastFirstVisiblePosition >= firstVisiblePosition && lastLastVisiblePosition >= lastVisiblePosition) {
                    // Reverse Scrolled
                    previousCategoryServiceId = getServiceIdForTile(lastFirstVisiblePosition);
                    currentCategoryServiceId = getServiceIdForTile(firstVisiblePosition);
                } else {
                    // Scrolled
                    previousCategoryServiceId = getServiceIdForTile(lastLastVisiblePosition);
                    currentCategoryServiceId = getServiceIdForTile(lastVisiblePosition);
                }

                lastFirstVisiblePosition = firstVisiblePosition;
                lastLastVisiblePosition = lastVisiblePosition;

                // Logs the current category when the caller forces it or when the compared tiles
                // belong to different categories.
                if (logTabScreenOnSameCategory || !Objects.equals(previousCategoryServiceId, currentCategoryServiceId)) {
                    logTabScreen(currentCategoryServiceId);
                } else {
                    String.format("addTopPicksViewScreenLogAtScroll Same Category %s",currentCategoryServiceId);
                }
            }
        }
    }
    /**
     * Callback for the recording update started by loadRecordedContents. The context must be an
     * Activity, or the cast in the constructor throws.
     */
    public class TopPicksLoadListener extends ReservationErrorHandler {

        public TopPicksLoadListener(Context context, int errorCode) {
            super(errorCode, (Activity) context);
        }

        @Override
        public void onResult(RecordingKey key, DeviceRecord device) {
            super.onResult(key, device);
        }

        @Override
        public boolean isCurrentPageOwner() {
            return false;
        }

        @Override
        public boolean isBusy() {
            // Busy while the RecList update sequence is active, or while the handler's activity is
            // set and its TitleManager has pending work.
            return UpdateSequence.isActive(UpdateSequence.SequenceType.RecList) ||
                    (activity != null && TitleManager.getInstance(activity).hasPending());
        }

        @Override
        public void resetErrors() {
        }
    }

    /**
     * Same shape as the onStateChanged call that setVisibleToUser makes on the grid controller: a
     * visibility flag plus the tab position.
     */
    public interface TopPicksStateListener {
        void onStateChanged(boolean visibility, int tabPosition);
    }
}
