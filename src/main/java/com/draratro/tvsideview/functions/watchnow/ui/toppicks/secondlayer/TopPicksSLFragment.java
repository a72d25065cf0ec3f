/*
 * Shows the second-layer Top Picks list for one first-layer tab, whose index arrives as mPosition.
 * Trends arrive two ways, from a TrendsRequest2_2 loader through onLoadFinished and from
 * TopPicksUiServiceHelper through ServiceHelperCallback, and both end in onTrendsUpdated. That
 * callback rebuilds tabs from the tab's service list, groups the trends into one list per tab, and
 * passes them to onServiceUpdate, which builds or refreshes the adapter. Each update also requests
 * nice counts, merges them into the programs and pushes the lists to the adapter again on the UI
 * thread. When the bookmarked service offers selectable options, a filter spinner appears and
 * LoadTrendsTask replaces that tab's list from a feed URL. An auto-refresh task repeats every 60
 * seconds while the fragment is started.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.secondlayer;

import android.app.LoaderManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.csx.meta.entity.common.action.FeedAction;
import com.draratro.csx.meta.entity.common.action.SelectableAction;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.service.WorkTools;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.model.TrendsVodDetail;
import com.draratro.sel.espresso.model.TrendsVodLinks;
import com.draratro.sel.espresso.service.ServiceHelper;
import com.draratro.sel.espresso.ui.data.LoaderListener;
import com.draratro.sel.espresso.ui.data.TrendsRequest2_2;
import com.draratro.sel.espresso.util.GenreThumbnailUriCreator;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sel.espresso.util.TopPicksUtil;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.alarm.AlarmScheduler;
import com.draratro.tvsideview.common.csx.auth.CsxAuthInfo;
import com.draratro.tvsideview.common.csx.dradatec.nicecount.FavoriteLike;
import com.draratro.tvsideview.common.csx.dradatec.nicecount.DradaTecCallback;
import com.draratro.tvsideview.common.csx.dradatec.nicecount.DradaTecNiceCountClient;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.UxPlatformParams;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.feed.DradaTecFeedClient;
import com.draratro.tvsideview.common.util.DeviceEnvironment;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.TopPicksSettings;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.TopPicksTab;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFirstLayerState;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksTabFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.RemoteSupport;
import com.draratro.util.ThreadPoolExecutorWrapper;
import com.velnenor.cardview.CardCommon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopPicksSLFragment extends Fragment implements LoaderListener {

    private static final String TAG = TopPicksSLFragment.class.getSimpleName();

    /**
     * One entry per service of the current first-layer tab, in service-list order. It is rebuilt
     * on each trends update and is the index space shared by mMap, the adapter's name and id
     * lists, and getBookmarkTabIndex.
     */
    private List<TopPicksTab> tabs;
    /**
     * The activity's framework LoaderManager, set in onActivityCreated and used to init, restart
     * and destroy mTrendsRequest.
     */
    protected LoaderManager loaderManager;
    /**
     * Argument keys read in onActivityCreated. The fragment needs an argument Bundle holding them
     * before it reaches that callback.
     */
    public static final String ARG_KEY = "key";
    public static final String ARG_VALUE = "value";
    public static final String ARG_POSITION = "position";
    public static final String ARG_PRIMARY_ITEM = "primaryItem";
    /**
     * Private preferences file that keeps the last filter option picked for each filterable
     * service.
     */
    public static final String PREFS_NAME = "toppicks_sl_fragment";

    /**
     * Created on the first onResume with loader id mPosition + LOADER_ID_OFFSET, and restarted on
     * each later resume.
     */
    private TrendsRequest2_2 mTrendsRequest;
    private TopPicksSLAdapter mAdapter;
    ListView mListView;
    private String mKey;
    private String mValue;
    private int mPosition;
    private String mPrimaryItem;
    private Menu mMenu;
    private MenuItem mRefresh;
    /**
     * One trend list per tab, indexed like tabs. The adapter gets this same list object, and
     * LoadTrendsTask edits the bookmarked slot in place, so replacing mMap and calling updateData
     * must go together.
     */
    private List<List<Trend<?>>> mMap;
    ProgressBar mProgress;
    private RelativeLayout spinnerLayout;
    private Spinner mSpinner;
    SharedPreferences mPref;
    /**
     * Service name plus subtitle, set when the filter spinner is built. Once it is non-null,
     * addNiceCounts stops sending requests for this fragment.
     */
    String filterServiceKey;
    /**
     * Maps each filter option name to its feed URL. Filled by setupFilterSpinner and read when a
     * saved option is restored.
     */
    HashMap<String, String> mFilterUrls;

    /**
     * Shared empty result used in place of a null loader result, so listeners never receive null
     * trends.
     */
    protected final Trends emptyTrends = new Trends();
    protected Trends currentTrends = emptyTrends;
    /**
     * Bound to the looper of the thread that builds the fragment. onServiceUpdate schedules the
     * auto-refresh task on it and onStop cancels it here.
     */
    private final Handler handler = new Handler();

    /**
     * Multiplied by 1000L where it is used, giving a 60 000 ms delay as a long.
     */
    private static final int AUTO_REFRESH_SECONDS = 60;
    private static final String LAST_FILTER_KEY = "last_selected_filter_item";

    private boolean autoRefreshEnabled = true;
    /**
     * Keeps this page's loader id apart from other pages' ids. For example, position 2 uses loader
     * id 32.
     */
    private static final int LOADER_ID_OFFSET = 30;
    /**
     * Last busy value. It is kept even when no menu exists, so reapplyBusyState can replay it
     * after the menu is rebuilt.
     */
    private Boolean busy = false;
    /**
     * Set to 13 by setBusy when the helper's refresh state blocks stopping the animation, and
     * reset to 0 on the next busy=true, which then skips starting it.
     */
    private int refreshState = 0;
    private final Runnable autoRefreshTask = new AutoRefreshTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.top_picks_sl_pager_fragment, container, false);
        mListView = (ListView) v.findViewById(R.id.top_picks_sl_listview);
        mListView.setTextFilterEnabled(true);
        // The list stays hidden behind the progress bar until onServiceUpdate or the filter path
        // decides what to show.
        mListView.setVisibility(View.GONE);
        mProgress = (ProgressBar) v.findViewById(R.id.progressBarTopPicks);
        mProgress.setVisibility(View.VISIBLE);
        spinnerLayout = (RelativeLayout) v.findViewById(R.id.top_picks_sl_spinner_layer);
        mSpinner = (Spinner) v.findViewById(R.id.top_picks_spinner);
        DeviceEnvironment.setBackground(mSpinner,
                getResources().getDrawable(com.draratro.beamly.R.drawable.bg_common_spinner_underline_selector));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read here, not in onCreate. The loader and listener registration in
        // onStart and onResume depend on mKey and mValue being set first.
        mKey = getArguments().getString(ARG_KEY);
        mValue = getArguments().getString(ARG_VALUE);
        mPosition = getArguments().getInt(ARG_POSITION);
        mPrimaryItem = getArguments().getString(ARG_PRIMARY_ITEM);
        tabs = new ArrayList<>();
        loaderManager = getActivity().getLoaderManager();
        setHasOptionsMenu(true);

        // Mode 0 is Context.MODE_PRIVATE. The preferences are read by setupFilterSpinner.
        mPref = getActivity().getSharedPreferences(PREFS_NAME, 0);

        CardCommon.refreshChannels(getActivity());
        MiscUtils.loadEpgCountry(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Logger.info(TAG, "onCreateOptionsMenu : " + menu + "; mMenu - " + mMenu);
        // The remote item is added only when a remote is available. Its order comes from a
        // resource integer.
        if (RemoteSupport.isRemoteAvailable(getActivity())) {
            MenuItem remote = menu.add(0, R.id.menu_id_remote, getResources().getInteger(R.integer.menu_order_remote),
                    com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
            remote.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_remote_white);
            remote.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        mMenu = menu;

        // Relies on the menu already holding the refresh and settings items; this method only
        // adjusts them.
        mRefresh = menu.findItem(R.id.watchnow_keyword_refresh);
        mRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem settings = menu.findItem(R.id.watchnow_keyword_settings);

        settings.setVisible(false);
        // The menu can be recreated while a load is running, so the stored busy flag restarts the
        // spinning refresh icon.
        reapplyBusyState();
    }

    private void reapplyBusyState() {
        setBusy(busy);
    }

    /**
     * Always stores the flag, but touches the UI only while the refresh item and the activity
     * exist. busy=true starts the rotation unless refreshState is 13, in which case it resets to 0
     * and skips once. busy=false hides the progress bar and stops the rotation when the helper
     * exists and its refresh state is not 13; otherwise it records 13 locally and leaves the icon
     * spinning. Trace: the helper reports 13, setBusy(false) sets refreshState to 13, and the next
     * setBusy(true) only resets it to 0.
     */
    public void setBusy(boolean busy) {

        MiscUtils.checkStopWatch("busyTopPicks " + busy);
        this.busy = busy;

        Logger.error(TAG, "TabID " + mPosition + ", busy " + busy + ", MRefresh " + mRefresh);
        if (mRefresh != null && getActivity() != null) {
            if (busy) {
                if (refreshState == 13) {
                    refreshState = 0;
                } else {
                    startRefreshAnimation();
                }
            } else {
                mProgress.setVisibility(View.GONE);
                if (TopPicksUiServiceHelper.getInstance() != null
                        && TopPicksUiServiceHelper.getInstance().getRefreshState() != 13) {
                    stopRefreshAnimation();
                } else {
                    refreshState = 13;
                }
            }
        }
    }

    /**
     * Starts refresh icon animation.
     */
    private void startRefreshAnimation() {
        // The action view is installed on first use and reused. Its rotation is what shows
        // loading.
        if (mRefresh != null) {
            if (mRefresh.getActionView() == null) {
                mRefresh.setActionView(R.layout.action_bar_refresh);
            }
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            mRefresh.getActionView().startAnimation(anim);
        }
    }

    /**
     * Stops refresh icon animation.
     */
    private void stopRefreshAnimation() {
        // Clearing the animation and removing the action view brings back the plain menu icon.
        if (mRefresh != null) {
            if (mRefresh.getActionView() != null) {
                mRefresh.getActionView().clearAnimation();
                mRefresh.setActionView(null);
            }
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        mMenu = null;
        super.onDestroyOptionsMenu();
        if (mRefresh != null) {
            mRefresh.setIcon(null);
            if (mRefresh.getActionView() != null) {
                mRefresh.getActionView().clearAnimation();
                mRefresh.setActionView(null);
            }
            mRefresh = null;
        }
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart " + mKey);
        super.onStart();

        // init may return null. When it does not, connect triggers onServiceConnected, which makes
        // the first trends request. The listener is registered under mKey and removed again in
        // onStop.
        TopPicksUiServiceHelper uiServiceHelperIF = TopPicksUiServiceHelper.init(getActivity(), new TopPicksSettings(AppConfig.getSharedPreference()), ServiceHelper.getInstance());
        if (uiServiceHelperIF != null) {
            uiServiceHelperIF.connect();
            Logger.debug(TAG, "onStart() mUiServiceHelperIF");
            uiServiceHelperIF.addListener(mKey, serviceListener);
        }
    }

    /**
     * Synchronized because both the loader path and the service helper path call it. It sets the
     * action bar title from the bookmarked tab's category and applies the map unless the first
     * layer reports refresh state 13.
     */
    private synchronized void onServiceUpdate(List<List<Trend<?>>> map) {
        MiscUtils.checkStopWatch("onServiceUpdate ");
        // Requires the host to be an AppCompatActivity.
        ActionBar aBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (aBar != null) {
            // getPageTitle receives the first-layer index as currentIndex and the bookmarked tab
            // index as position.
            aBar.setTitle(getPageTitle(getContext(),
                    tabs, TopPicksTabList.getInstance(), mPosition, getBookmarkTabIndex()));
        }
        int state = 0;
        if (TopPicksFirstLayerState.getInstance() != null) {
            state = TopPicksFirstLayerState.getInstance().getRefreshState();
        }
        // Passes when the map is null or non-empty. groupTrendsByTab returns one list per tab, so
        // an empty map means no tabs were built and the update is dropped.
        if (map == null || map.size() != 0) {
            if (state != 13) {

                // Only the first update builds the adapter and decides list versus filter spinner;
                // later updates replace mMap, pass it to the adapter and refresh it again through
                // NiceCountUpdateTask.
                if (mAdapter == null) {
                    mMap = map;
                    mAdapter = new TopPicksSLAdapter(getActivity(), mMap, getBookmarkTabIndex(), getTabNames(tabs),
                            getTabIds(tabs), TopPicksTabList.getInstance().getTabIdFromIndex(mPosition), mPosition);
                    mListView.setAdapter(mAdapter);
                    if (map != null) {
                        addNiceCounts(map);
                    }
                    // The service at the bookmarked index decides the view. A SelectableAction
                    // gets the filter spinner, and setupFilterSpinner then reveals the list; any
                    // other action shows the list at once.
                    ResultArray<Service> serviceItems = TopPicksTabList.getInstance().getServiceListByIndex(mPosition);
                    if (serviceItems != null) {
                        Service servceType = serviceItems.get(getBookmarkTabIndex());
                        Logger.error(TopPicksSLFragment.TAG, " Service " + servceType.name);
                        if (servceType.action instanceof SelectableAction) {
                            spinnerLayout.setVisibility(View.VISIBLE);
                            mSpinner.setVisibility(View.VISIBLE);
                            setupFilterSpinner(servceType);
                        } else {
                            mProgress.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mMap = map;
                    mAdapter.updateData(mMap);
                    if (map != null) {
                        addNiceCounts(mMap);
                    }
                    // The auto refresh is armed only from the second update on. Removing the
                    // pending run first moves it 60 s past the latest update instead of stacking
                    // runs.
                    if (autoRefreshEnabled) {
                        handler.removeCallbacks(autoRefreshTask);
                        handler.postDelayed(autoRefreshTask, AUTO_REFRESH_SECONDS * 1000L);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        super.onStop();

        // Cancels only the run queued on this fragment's handler. This stop pairs with the connect
        // and listener registration in onStart.
        handler.removeCallbacks(autoRefreshTask);

        ActionBar aBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (aBar != null) {
            aBar.show();
        }

        if (TopPicksUiServiceHelper.getInstance() != null) {
            TopPicksUiServiceHelper.getInstance().removeListener(serviceListener);
            TopPicksUiServiceHelper.getInstance().disconnect();
        }
    }

    /**
     * Ignores empty tabs and out-of-range positions. It logs the first-layer tab id together with
     * the id of the chosen service.
     */
    private void logTabSelection(int position) {
        if(tabs == null || tabs.size() == 0 || position >= tabs.size()) return;
        String tabId = tabs.get(position).getId();
        ActionLogger.getInstance().logScreen(ScreenID.FEATURE_TOPPICKS_SECONDLAYER,TopPicksTabList.getInstance().getTabIdFromIndex(mPosition),tabId);
    }

    @Override
    public void onDestroy() {
        // Resets the soft input mode, destroys the loader, then releases the adapter and clears
        // tabs.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        super.onDestroy();
        if (mTrendsRequest != null) {
            mTrendsRequest.destroy(loaderManager);
        }
        mTrendsRequest = null;
        mListView = null;
        mKey = null;
        mValue = null;
        mPosition = 0;
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
        if (tabs != null) {
            tabs.clear();
        }
        tabs = null;
    }

    /**
     * Sends true as the third argument. onServiceConnected and the auto refresh send false.
     */
    private void requestRefresh() {
        if (TopPicksUiServiceHelper.getInstance() != null) {
            TopPicksUiServiceHelper.getInstance().requestTrends(mKey, mValue, true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        // Returns true for every item, so this fragment consumes all menu clicks it receives.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.menu_id_remote:
                TvSideView tsv = (TvSideView) getActivity().getApplication();
                tsv.getRemoteLauncher().launchRemote(ExecuteType.icon, getActivity());
                break;
            case R.id.watchnow_keyword_refresh:
                // Refresh clicks are ignored while the application reports it is still
                // initializing.
                if (!((TvSideView) getActivity().getApplication()).isInitializing()) {
                    setBusy(true);
                    MiscUtils.startStopWatch("refresh clicked");
                    requestRefresh();
                }
                break;
        }
        return true;
    }

    @Override
    public void onLoadFinished(int id, Trends trends, String key, String feedback) {
        Logger.debug(TopPicksSLFragment.TAG, "onLoadFinished : id = " + id + ", key = " + key + ", value = " + feedback);
        // Only loader keys starting with "dux.TopPicksTab" are handled; others are ignored.
        if (key.startsWith("dux.TopPicksTab")) {
            onTrendsLoaded(trends);
        }
    }

    /**
     * Routes loader results through the same listener as service updates, so both paths share tab
     * rebuilding and grouping. It then clears the busy state.
     */
    private void onTrendsLoaded(Trends trends) {
        Logger.debug(TAG, "onTrends()");
        MiscUtils.checkStopWatch("onTrends()");
        currentTrends = trends != null ? trends : emptyTrends;
        MiscUtils.checkStopWatch("parseTrends done");
        Logger.error(TAG, "onTrends - received trends, sending update and setting busy false");
        serviceListener.onTrendsUpdated(currentTrends);
        serviceListener.onBusyChanged(false);
    }

    /**
     * Builds an empty list per tab. For example, three tabs give [[], [], []]. tabs must be
     * non-null.
     */
    private List<List<Trend<?>>> createEmptyTrendsMap()
    {
        Logger.debug(TopPicksSLFragment.TAG, "createTrendsMap()");
        List<List<Trend<?>>> retMap = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            List<Trend<?>> trendList = new ArrayList<>();
            retMap.add(trendList);
        }

        return retMap;
    }

    /**
     * Each trend's data must be a Program whose "trends_group" names a tab category. The trend
     * goes into the list at that tab's index. Example: categories [broadcast, most.popular] with
     * group "most.popular" scan to counter 1, so the trend lands in list 1. Trends with no group
     * or no matching tab are logged and dropped.
     */
    private List<List<Trend<?>>> groupTrendsByTab(Trends trends) {
        List<List<Trend<?>>> retMap = createEmptyTrendsMap();

        if (trends != null && trends.data().size() > 0) {
            for (Trend<?> trend : trends.data()) {
                Program program = (Program) trend.data();
                String group = (String) program.data().getString("trends_group");
                if (group != null) {
                    int counter = 0;
                    boolean found = false;
                    for (TopPicksTab tab : tabs) {
                        // A null tab ends the scan with found still false, so the trend is
                        // dropped.
                        if (tab == null) {
                            break;
                        }
                        String key = tab.getCategoryName();
                        if (key.equals(group)) {
                            found = true;
                            break;
                        } else {
                            counter++;
                        }
                    }
                    // Turns a full scan without a match into -1, which skips the add below.
                    if (!found) {
                        counter = -1;
                    }
                    if (counter != -1) {
                        retMap.get(counter).add(trend);
                    } else {
                        Logger.error(TopPicksSLFragment.TAG, "position = " + mPosition + ", parseTrends - no group:" + group + " for current setting");
                    }
                } else {
                    Logger.error(TopPicksSLFragment.TAG, "parseTrends - trends provider is null");
                }
            }
            TopPicksTabFragment.logTrendMap(retMap);
        }

        return retMap;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes scheduled alarms on every resume.
        AlarmScheduler.getInstance(getContext()).refresh();

        // The first resume creates and inits the loader. Later resumes restart it with the current
        // key and value.
        if (mTrendsRequest == null) {
            mTrendsRequest = new TrendsRequest2_2(mPosition + LOADER_ID_OFFSET, this, getActivity(), mKey, mValue);
            mTrendsRequest.init(loaderManager);
        } else {
            mTrendsRequest.restart(loaderManager, mKey, mValue);
        }
    }

    /**
     * Holds the fragment weakly, so the helper keeping this listener does not keep a destroyed
     * fragment alive. Each callback does nothing once the fragment is collected.
     */
    static class ServiceHelperCallback implements TopPicksUiServiceHelper.TopPicksUiServiceListener {

        private WeakReference<TopPicksSLFragment> frag;

        ServiceHelperCallback(TopPicksSLFragment f) {
            frag = new WeakReference<TopPicksSLFragment>(f);
        }

        @Override
        public void onTrendsUpdated(Trends trends) {
            Logger.info(TAG, "TopPicksUiServiceHelperIF : update called");
            TopPicksSLFragment f = frag.get();

            if (f != null) {
                // Providers of the first-layer tab at mPosition. When the list is null, the
                // previous tabs are kept and used for grouping.
                ResultArray<Service> providers = TopPicksTabList.getInstance().getServiceListByIndex(f.mPosition);
                if (providers != null) {
                    // Tabs are cleared before the rebuild, so repeated updates never duplicate
                    // entries.
                    f.tabs.clear();
                    String name = null;
                    int count = 0;
                    for (Service mergingProvider : providers.items) {
                        name = TopPicksTabList.getInstance().convertServiceToCategoryName(mergingProvider);
                        // Rebuilds tabs on every update. The tab order follows providers.items,
                        // which the grouping and index lookups depend on.
                        f.tabs.add(new TopPicksTab(mergingProvider.id, name));

                        if (mergingProvider.action instanceof SelectableAction) {
                            Logger.error(TopPicksSLFragment.TAG, " Selectable action " + mergingProvider.name + " index " +
                                    count);
                        }
                        // count only feeds the log line above.
                        count++;
                    }
                }

                // Groups with the freshly rebuilt tabs before applying the map, then logs the tab
                // picked by the bookmark.
                f.onServiceUpdate(f.groupTrendsByTab(trends));
                f.logTabSelection(f.getBookmarkTabIndex());
            }
        }

        @Override
        public void onBusyChanged(Boolean busy) {
            Logger.info(TAG, "TopPicksUiServiceHelperIF : busy called");
            TopPicksSLFragment f = frag.get();
            if (f != null) {
                f.setBusy(busy);
            }
        }

        @Override
        public void onErrorCode(int ruid) {
        }

        @Override
        public void onServiceConnected() {
            Logger.error(TAG, " OnServiceConnected");
            TopPicksSLFragment f = frag.get();
            if (f != null) {
                // The first request after connecting uses false, unlike the menu refresh.
                TopPicksUiServiceHelper.getInstance().requestTrends(f.mKey, f.mValue, false);
            }
        }
    }

    /**
     * The same instance is added in onStart, removed in onStop, and called directly by
     * onTrendsLoaded.
     */
    private final TopPicksUiServiceHelper.TopPicksUiServiceListener serviceListener = new ServiceHelperCallback(this);

    /**
     * Holds the fragment weakly but the map strongly, so the counts can still be merged if the
     * fragment goes away.
     */
    static class NiceCountListener implements DradaTecCallback {
        private WeakReference<TopPicksSLFragment> frag;
        private List<List<Trend<?>>> map;

        NiceCountListener(TopPicksSLFragment f, List<List<Trend<?>>> map) {
            frag = new WeakReference<TopPicksSLFragment>(f);
            this.map = map;
        }

        @Override
        public void onSuccess(final List<FavoriteLike> favoriteInfo) {
            // A null or empty result changes nothing.
            if (favoriteInfo != null) {
                if (favoriteInfo.size() > 0) {
                    // merge the nice counts into the programs of the map
                    HashMap<String, FavoriteLike> likes = new HashMap<>();
                    for (FavoriteLike bean : favoriteInfo) {
                        if (!TextUtils.isEmpty(bean.getProgramId())) {
                            likes.put(bean.getProgramId(), (FavoriteLike) bean);
                        }
                    }

                    // Writes the count and liked flag as strings into each program with a matching
                    // "trends_programId". For example, a result for p1 with count 5 that is liked
                    // stores "5" and "true". The merge runs on whatever thread the client calls
                    // back on; only the adapter update moves to the UI thread.
                    for (int i = 0; i < map.size(); i++) {
                        for (Trend<?> trend : map.get(i)) {
                            Program program = (Program) trend.data();
                            if (likes.get((String) program.data().getString("trends_programId")) != null) {
                                program.putString("trends_nice_count",
                                        String.valueOf(likes.get(program.data().getString("trends_programId")).getNiceCount()));
                                program.putString("trends_is_liked",
                                        String.valueOf(likes.get(program.data().getString("trends_programId")).isLiked()));

                            }
                        }
                    }

                    final TopPicksSLFragment f = frag.get();
                    if ((f != null) && (f.getActivity() != null)) {
                        // The adapter update is posted to the UI thread because it drives list
                        // views.
                        f.getActivity().runOnUiThread(new NiceCountUpdateTask(f, map));
                    }
                }
            }
        }

        @Override
        public void onFailure(int arg0) {
            // Failure is only logged, and programs keep any counts they already had.
            Logger.error(TAG, "addNiceCount::getFavoriteNum() - Failed !!");
        }

        static class NiceCountUpdateTask implements Runnable {

            private WeakReference<TopPicksSLFragment> frag;
            private List<List<Trend<?>>> map;

            NiceCountUpdateTask(TopPicksSLFragment f, List<List<Trend<?>>> map) {
                frag = new WeakReference<TopPicksSLFragment>(f);
                this.map = map;
            }

            @Override
            public void run() {
                TopPicksSLFragment f = frag.get();
                // Skipped when the fragment is gone or its adapter was released in onDestroy.
                if ((f != null) && (f.mAdapter != null) ){
                    f.mAdapter.updateData((List<List<Trend<?>>>) map);
                }
            }
        }
    }

    private void addNiceCounts(List<List<Trend<?>>> map) {
        Logger.debug(TopPicksSLFragment.TAG, "addNiceCount()");
        // Runs only while no filter spinner has been set up. onServiceUpdate calls this before
        // setupFilterSpinner, so the first update still asks for counts.
        if (map != null && map.size() > 0 && filterServiceKey == null) {
            // Collects every non-empty program id from all tab lists, in tab order.
            List<String> pgIdList = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                for (Trend trend : map.get(i)) {
                    Program program = (Program) trend.data();
                    Logger.info(TopPicksSLFragment.TAG, "addNiceCount() - isLoggedIn : " + program.data().getString("trends_programId") + " program id " + program.id());

                    if (!TextUtils.isEmpty(program.data().getString("trends_programId"))) {
                        pgIdList.add(program.data().getString("trends_programId"));
                    }
                }
            }

            // An empty id array is still sent when no program carries an id. The login state is
            // passed with the request.
            String[] pgIds = pgIdList.toArray(new String[0]);
            boolean isLoggedIn = new LoginHelper(getActivity()).isLoggedIn();
            Logger.info(TopPicksSLFragment.TAG, "addNiceCount() - isLoggedIn : " + isLoggedIn);

            DradaTecNiceCountClient niceCroudClient = new DradaTecNiceCountClient();
            niceCroudClient.requestNiceCounts(getContext(), isLoggedIn, pgIds, new NiceCountListener(this, map));

        } else {
            Logger.info(TopPicksSLFragment.TAG, "addNiceCount returns here. mFilterServiceKey = " + filterServiceKey);
        }
    }

    private int getBookmarkTabIndex() {
        // Returns the index of the tab whose category name equals mPrimaryItem, or 0. Example:
        // names [broadcast, most.popular] with "most.popular" give 1, while a null or unknown item
        // gives 0.
        int retIndex = 0;
        if (mPrimaryItem != null) {
            List<String> tabs = getTabNames(this.tabs);
            if (tabs != null && tabs.contains(mPrimaryItem)) {
                retIndex = tabs.indexOf(mPrimaryItem);
                Logger.info(TAG, "GotoBookmarkTab : mPager.setCurrentItem(" + retIndex + ")");
            }
        }

        return retIndex;
    }

    /**
     * Returns the title for the tab at the given position, or null when it cannot be resolved.
     */
    public static String getPageTitle(Context context, List<TopPicksTab> tabs, TopPicksTabList tabListInterface, int currentIndex, int position) {
        String service = null;
        // The title stays null when the context is missing or tabs is empty. Otherwise position
        // must be a valid tab index.
        if(context != null && !tabs.isEmpty()) {
            service = tabs.get(position).getCategoryName();

            Logger.debug(TopPicksSLFragment.TAG, " title " + service);

            // Fixed category names are matched case-insensitively and mapped to string resources.
            if (service.equalsIgnoreCase("broadcast")) {
                service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_CSS_SERVICE_EPG);
            } else if (service.equalsIgnoreCase("most.popular")) {
                service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_POPULAR_PROG);

            } else if (service.equalsIgnoreCase("most.viewed")) {
                // The saved country code chooses between the most-viewed and now-on-air labels.
                if (CountryConfiguration.useMostViewedForOnAir(MiscUtils.getSavedCountryCode())) {
                    service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_MOST_VIEWED);
                } else {
                    service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_NOW_ON_AIR);
                }
            } else if (service.equalsIgnoreCase("you.might.like")) {
                service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_RECOMMEND);
            } else if (service.equalsIgnoreCase("prime.time")) {
                // The country settings give four labels: today or tomorrow, depending on whether
                // prime time is today or crosses midnight, combined with popular versus prime-time
                // wording.
                boolean usePopularInsteadOfSpecificApi = CountryConfiguration.usePopularForPrimetime(MiscUtils.getSavedCountryCode());
                if (CountryConfiguration.isTodayPrimeTime(MiscUtils.getSavedCountryCode())
                        || CountryConfiguration.isPrimeTimeCrossMidnight(MiscUtils.getSavedCountryCode())) {
                    if (usePopularInsteadOfSpecificApi) {
                        service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_TODAY_POPULAR);
                    } else {
                        service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_TODAY_PRIME_TIME);
                    }
                } else {
                    if (usePopularInsteadOfSpecificApi) {
                        service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_TOMORROW_POPULAR);
                    } else {
                        service = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_TOMORROW_PRIME_TIME);
                    }
                }
            } else if (service.equalsIgnoreCase("genre.tab")) {

                // Uses the name of the first provider that is a genre tab category, or null if
                // none matches.
                ResultArray<Service> providers = tabListInterface.getServiceListByIndex(currentIndex);
                service = null;
                if (providers != null && providers.items != null) {
                    for (Service mergingProvider : providers.items) {
                        if (TopPicksUtil.isGenreTabCategory(mergingProvider)) {
                            service = mergingProvider.name;
                            break;
                        }
                    }
                }
            } else if (service.equalsIgnoreCase("au.hikari")) {

                // Builds the matching provider's name and subtitle joined by a space. Name A with
                // subtitle B gives "A B", only subtitle B gives " B", and both empty give ""
                // rather than null.
                ResultArray<Service> providers = tabListInterface.getServiceListByIndex(currentIndex);
                service = null;
                if (providers != null && providers.items != null) {
                    for (Service mergingProvider : providers.items) {
                        if (TopPicksUtil.isAuHikariCategory(mergingProvider)) {
                            service = "";
                            if (!TextUtils.isEmpty(mergingProvider.name)) {
                                service += mergingProvider.name;
                            }
                            if (!TextUtils.isEmpty(mergingProvider.getSubtitle())) {
                                service += " " + mergingProvider.getSubtitle();
                            }
                            break;
                        }
                    }
                }
            } else {
                // Other categories are looked up by id. When no provider is found, the raw
                // category name stays as the title.
                if (!TopPicksUtil.isBroadcast(service)) {
                    Service provider = tabListInterface.getServiceById(service, currentIndex);
                    if (provider != null) {
                        service = "";
                        if (!TextUtils.isEmpty(provider.name)) {
                            service += provider.name;
                        }
                        if (!TextUtils.isEmpty(provider.getSubtitle())) {
                            service += " " + provider.getSubtitle();
                        }
                    }
                }
            }
        } else {
            Logger.error(TopPicksSLFragment.TAG, "getPageTitle : context = null!");
        }
        return service;
    }

    private void setupFilterSpinner(Service service) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item);
        // Also becomes part of the preference key, so each filterable service remembers its own
        // last option.
        filterServiceKey = service.name + service.getSubtitle();
        String mLastSelectedFilterItem = mPref.getString(LAST_FILTER_KEY + filterServiceKey, null);
        int lastSelectedItemPosition = 0;
        if (service.action instanceof SelectableAction) {
            // index counts earlier feed options. On a match it is kept as the restore position
            // without being incremented. Example: options [A, B, C] with B saved: A raises index
            // to 1, B matches at 1, which is B's adapter position.
            int index = 0;
            mFilterUrls = new HashMap<>();
            SelectableAction action = (SelectableAction) service.action;
            if (action.param != null && action.param.options != null) {
                for (Action option : action.param.options) {
                    // Only FeedAction options become spinner entries, so adapter positions count
                    // feed actions alone.
                    if (option instanceof FeedAction) {
                        FeedAction feedAction = (FeedAction) option;
                        if (mLastSelectedFilterItem != null && mLastSelectedFilterItem.equals(feedAction.name)) {
                            lastSelectedItemPosition = index;
                        } else {
                            index++;
                        }
                        adapter.add(feedAction.name);
                        Logger.error("TAG", "feedAction.param.url " + feedAction.param.url);
                        // Option names are map keys, so a repeated name keeps the last URL.
                        mFilterUrls.put(feedAction.name, feedAction.param.url);
                    }
                }
            } else {
                // Without options the list is shown without a spinner adapter. filterServiceKey is
                // already set, so nice counts stay off.
                mProgress.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                return;
            }

        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        Logger.info(TopPicksSLFragment.TAG, "setAxelspringerSpinner: mLastSelectedFilterItem = "
                + mLastSelectedFilterItem + ", lastSelectedItemPosition = " + lastSelectedItemPosition);
        // The saved position is applied before the listener is attached below.
        mSpinner.setSelection(lastSelectedItemPosition, false);
        // A saved non-first option loads its feed in the background and LoadTrendsTask reveals the
        // list. Position 0 shows the list from the service as it is.
        if (lastSelectedItemPosition != 0) {
            new LoadTrendsTask(this).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR,
                    mFilterUrls.get(mLastSelectedFilterItem));
        } else {
            mProgress.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mSpinner.setOnItemSelectedListener(new FilterItemSelectedListener(this));
    }

    @VisibleForTesting
    static List<String> getTabNames(List<TopPicksTab> tabs) {
        ArrayList<String> retValue = null;
        if (tabs == null) {
            retValue = null;
        } else {
            retValue = new ArrayList<>();
            for (TopPicksTab tab : tabs) {
                retValue.add(tab.getCategoryName());
            }
        }
        return retValue;
    }

    @VisibleForTesting
    static List<String> getTabIds(List<TopPicksTab> tabs) {
        ArrayList<String> retValue = null;
        if (tabs == null) {
            retValue = null;
        } else {
            retValue = new ArrayList<>();
            for (TopPicksTab tab : tabs) {
                retValue.add(tab.getId());
            }
        }
        return retValue;
    }

    /**
     * Makes a blocking network call, so it is called only from a background task. A
     * DradaTecException is logged and yields an empty list.
     */
    private List<Processor.tempTrendsItem> loadDynamicVodContent(Context context, String url, int max) {

        Logger.debug(TopPicksSLFragment.TAG, "getDynamicVodContent() : ");
        List<Processor.tempTrendsItem> tempTrends = new ArrayList<>();
        DradaTecFeedClient client = new DradaTecFeedClient();
        ResultArray<Work> vods = null;
        try {
            vods = client.getFeed(url, UxPlatformParams.fromContext(context),
                    CsxAuthInfo.fromContext(context));
        } catch (DradaTecException e) {
            Logger.logException(e);
        }

        // A failed or empty feed returns an empty list.
        if (vods != null){

            if (vods.size() > 0) {
                // Every converted item is tagged with the fixed "dux.TopPicksTab0Content" key and
                // service URIs. limit caps the output, for example at 50 from LoadTrendsTask.
                WorkTools.Conv2TempTrend conv = new WorkTools.Conv2TempTrend(context, "dux.TopPicksTab0Content",
                        "service://youtube?type=feed&name=popular-series",
                        "service://youtube?type=feed&name=popular-series");
                conv.limit(max);
                conv.add(vods, tempTrends, null);
            }
        }

        Logger.info(TopPicksSLFragment.TAG, "Dynamic Feed done  " + tempTrends.size());

        return tempTrends;
    }

    /**
     * Posts itself on its own Handler, separate from the fragment's handler. It stops when the
     * fragment is gone, has no adapter, or has auto refresh turned off.
     */
    static class AutoRefreshTask implements Runnable {
        private WeakReference<TopPicksSLFragment> f;

        private Handler h = new Handler();

        AutoRefreshTask(TopPicksSLFragment f) {
            this.f = new WeakReference<TopPicksSLFragment>(f);
        }

        @Override
        public void run() {
            TopPicksSLFragment me = f.get();
            if (me == null || me.mAdapter == null || !me.autoRefreshEnabled) {
                return;
            }

            Logger.warn(TAG, "autoRefresh");
            boolean deferToActivity = false;

            if (me.tabs != null && me.tabs.size() > 0) {
                // When the bookmarked tab is a program category, fresh trends are requested from
                // the helper. Otherwise the adapter only redraws its current data.
                deferToActivity = TopPicksUtil.isProgramCategory(me.tabs.get(me.getBookmarkTabIndex()).getCategoryName());

                if (deferToActivity && TopPicksUiServiceHelper.getInstance() != null) {
                    TopPicksUiServiceHelper.getInstance().requestTrends(me.mKey, me.mValue, false);
                } else if (me.mAdapter != null) {
                    me.mAdapter.notifyDataSetChanged();
                }
            }
            // Removing then reposting keeps a single pending run on h, repeating every 60 s.
            h.removeCallbacks(this);
            h.postDelayed(this, AUTO_REFRESH_SECONDS * 1000L);
        }
    }

    /**
     * Fetches one filter option's feed off the UI thread, converts the items to trends, and puts
     * them in the bookmarked tab's list.
     */
    static class LoadTrendsTask extends AsyncTask<String, Integer, List<Trend<?>>> {
        private WeakReference<TopPicksSLFragment> f;
        LoadTrendsTask(TopPicksSLFragment f) {
            this.f = new WeakReference<TopPicksSLFragment>(f);
        }

        @Override
        protected List<Trend<?>> doInBackground(String... path) {
            TopPicksSLFragment f = this.f.get();
            List<Processor.tempTrendsItem> tempTrends = new ArrayList<>();
            if (f != null) {
                // A collected fragment yields an empty list. The feed is capped at 50 items.
                tempTrends = f.loadDynamicVodContent(f.getContext(), path[0], 50);
            }
            return createTrends(tempTrends);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(List<Trend<?>> result){
            // Runs on the UI thread, so it can touch the adapter and views.
            applyFilteredTrends(result);
        }

        /**
         * Turns each feed item into a Program wrapped in a Trend. It copies the fields the list
         * reads from program data, including "trends_group" and "trends_description".
         */
        private List<Trend<?>> createTrends(List<Processor.tempTrendsItem> tempTrends) {
            List<Trend<?>> trendList = new ArrayList<>();
            for (Processor.tempTrendsItem item : tempTrends) {
                String imgUrl = item.trends_preferred_img_uri;
                String pgId = item.trends_asset_id;
                String name = item.trends_asset_title;
                String channelName = item.trends_channel_name;

                Program program = new Program(pgId, name, null);

                // A ranking that is not a number is logged and leaves the popularity unset.
                if (!StringUtils.isEmpty(item.trends_asset_ranking)) {
                    try {
                        program.popularity(Double.parseDouble(item.trends_asset_ranking));
                    } catch (NumberFormatException e) {
                        Logger.warn(TopPicksSLFragment.TAG, "NumberFormatException " + item.trends_asset_ranking);
                    }
                }

                String uri = item.trends_asset_uri;
                // A non-empty asset URI is stored as the channel number on a channel built from
                // the VOD detail's channel id. Such items must carry trends_vod_detail_json.
                if (uri != null && uri.length() > 0) {
                    program.channel(new Channel(item.trends_vod_detail_json.trends_channelID).number(uri));
                }

                // The genre thumbnail replaces a missing preferred image and is always kept as
                // "trends_alt_img_uri".
                String categoryImgUrl = GenreThumbnailUriCreator.createUriFromGenre(item.trends_categoryL1, item.trends_categoryL2, item.trends_asset_id);
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = categoryImgUrl;
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    program.images().add(new Image(imgUrl).uri(imgUrl).type("default"));
                }

                program.data().putString("trends_alt_img_uri", categoryImgUrl);

                if (channelName != null) { program.subtitle(channelName); }
                long startTime = item.trends_starttime;
                long endTime = item.trends_endtime;
                // An airing is added only when both times are positive; zero or negative times
                // skip it.
                if (startTime > 0L && endTime > 0L) {
                    Airing airing = new Airing(program.id(), program, startTime, endTime);
                    program.airings().add(airing);
                } else {
                    Logger.warn(TopPicksSLFragment.TAG, "onLoadFinished - startTime/endTime is empty.");
                }

                String handler = item.trends_content_handler;
                program.data().putString("trends_content_handler", handler);
                String nsp = item.trends_asset_provider;
                program.data().putString("trends_asset_provider", nsp);
                String rawDesc = item.trends_description;
                // A null description is stored as an empty string.
                program.data().putString("trends_description", rawDesc == null ? "" : rawDesc);
                String release_date = item.trends_release_date;
                program.data().putString("trends_release_date",release_date);
                String group = item.trends_group;
                program.data().putString("trends_group", group);
                String duration = item.trends_duration;
                program.data().putString("trends_duration", duration);
                // The VOD detail and links copy more fields into program data, which the Trend
                // builder below then reads.
                TrendsVodDetail vodDetail = item.trends_vod_detail_json;
                if (vodDetail != null){
                    vodDetail.loadTo(program);
                }
                TrendsVodLinks vodLinks = item.trends_vod_links_json;
                if (vodLinks != null) {
                    vodLinks.loadTo(program);

                }

                String xid = item.trends_channel_unique_id;
                // The popularity provider and like count come from program data filled above. The
                // trend id is the item's channel unique id.
                Trend trend = new Trend<>(program).popularityProvider(program.data().getString("trends_popularity_provider"))
                        .likeCount(program.data().getString("trends_facebook_likes_cnt"))
                        .popularity(program.popularity())
                        .title(program.title())
                        .id(xid);
                trend.setWork(item.trends_work);

                String friend = program.data().getString("trends_friends_name");
                // Only a non-empty friend name is added.
                if (friend != null && friend.length() > 0) {
                    trend.friends().add(friend);
                }
                trendList.add(trend);
            }
            return trendList;
        }

        /**
         * Needs mMap whenever mAdapter exists; onServiceUpdate sets both together. The list is
         * revealed only if the activity is not finishing.
         */
        protected void applyFilteredTrends(List<Trend<?>> result) {
            Logger.info(TopPicksSLFragment.TAG, "DownloadFilterDataTask: result = " + result.size());
            TopPicksSLFragment f = this.f.get();
            if (f != null && f.mAdapter != null) {
                Logger.info(TopPicksSLFragment.TAG, "DownloadFilterDataTask: result = " + result.size() + " mMap size " + f.mMap.size() +
                        " getBookmarkTab() " + f.getBookmarkTabIndex());
                // The bookmarked slot is cleared and refilled rather than replaced, so the list
                // object the adapter holds sees the filtered trends.
                f.mMap.get(f.getBookmarkTabIndex()).clear();
                f.mMap.get(f.getBookmarkTabIndex()).addAll(result);
                Logger.info(TopPicksSLFragment.TAG, "DownloadFilterDataTask: filtered mMap size = " + f.mMap.get(f.getBookmarkTabIndex()).size());
                f.mAdapter.updateData((List<List<Trend<?>>>) f.mMap);
                if (f.getActivity() != null) {
                    if (!f.getActivity().isFinishing()) {
                        f.mProgress.setVisibility(View.GONE);
                        f.mListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
