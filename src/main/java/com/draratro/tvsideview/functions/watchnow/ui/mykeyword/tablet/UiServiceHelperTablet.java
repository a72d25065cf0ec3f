/*
 * Keeps one shared instance that binds the espresso service, asks ServiceHelper for keyword
 * contents of the selected section, and observes ServiceHelper for the answer. The flow is:
 * onServiceConnected, changeKeyword or fetch call getContents; update receives the result Bundle;
 * on success requestTrends starts or restarts the Trends loader; onLoadFinished hands the result
 * to applyTrends. applyTrends splits the trends into per-section lists and gives them to every
 * listener. loadingStates decides per section whether a request bypasses the cache. release tears
 * everything down and clears the shared instance, and only after that can getOrCreate build a new
 * one.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import app.epg.EpgPreferences;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.service.IEspressoService;
import com.draratro.sel.espresso.service.ServiceController;
import com.draratro.sel.espresso.service.ServiceHelper;
import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.sel.espresso.ui.data.LoaderListener;
import com.draratro.sel.espresso.ui.data.TrendsRequest2_2;
import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.ContentDownloader;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Adapts ServiceHelper for use by the UI layer. Uses a Trends request
 * to obtain the latest Trends and prepares the data for display.
 */
public class UiServiceHelperTablet extends ContentDownloader implements LoaderListener, ServiceConnection, Observer {
    /**
     * onLoadFinished applies results only from the loader with this id.
     */
    public static final int LOADER_ID = 10;
    public static UiServiceHelperTablet sharedInstance;

    public static UiServiceHelperTablet getInstance() {
        return sharedInstance;
    }

    /**
     * When an instance already exists, all four arguments are ignored and the old keyword and
     * section stay in place.
     */
    public static UiServiceHelperTablet getOrCreate(Context context, LoaderManager loaderManager, String keyword, String section) {
        if (sharedInstance == null) {
            sharedInstance = new UiServiceHelperTablet(context, loaderManager, keyword, section);
        }
        return sharedInstance;
    }

    public interface Callback2 {
        /**
         * Trends for this UiServiceHelper have been set.
         * Trends array contains all the trends for the selected keyword sorted by section.
         * @param trends
         */
        void onTrendsUpdated(List<List<Trend<?>>> trends);

        /**
         * Loading the keyword.
         * @param isLoading
         */
        void onLoadingChanged(Boolean isLoading);

        void onPageSelected(int position);
    }

    public enum MSG_TYPE {
        NO_NETWORK,
        NO_PROGRAMS;

        public static MSG_TYPE[] allTypes() {
            return new MSG_TYPE[] {
                    NO_NETWORK,
                    NO_PROGRAMS
            };
        }
    }

    public static final String TAG = "UiServiceHelperTablet";

    public ServiceHelper serviceHelper;
    public IEspressoService service;
    public Context context;
    public String keyword;
    public String selectedSection;
    public LoaderManager loaderManager;
    public TrendsRequest2_2 trendsRequest;
    /**
     * Used as an identity sentinel: hasLoadedTrends compares the reference, not the contents.
     */
    public final Trends emptyTrends = new Trends();
    public Trends trends = emptyTrends;
    public final List<String> sectionNames = new ArrayList<>();
    public final List<List<Trend<?>>> sectionTrends = new ArrayList<>();

    public final List<Callback2> listeners = new ArrayList<>();

    /**
     * Maps section name to its refresh flag. onLoadFinished sets it to false; a missing entry or
     * true means the next request refreshes.
     */
    public HashMap<String, Boolean> loadingStates = new HashMap<>();

    /**
     * True once the espresso service is bound, so trends come from the service.
     */
    public boolean isReady() {
        return service != null;
    }

    /**
     * True once trends have been applied (a failed load applies none).
     */
    public boolean hasLoadedTrends() {
        return trends != emptyTrends;
    }

    public String getKeyword() {
        return keyword;
    }

    public HashMap<String, Boolean> getLoadingStates() {
        return loadingStates;
    }

    public List<String> getSectionNames() {
        return sectionNames;
    }

    public List<List<Trend<?>>> getSectionTrends() {
        return sectionTrends;
    }

    public String getSelectedSection() {
        return selectedSection;
    }

    // Flag set when selected keyword or its section changes.
    // Used internally to determine whether the keywords need to be refreshed.
    public boolean needsRefresh;

    /**
     * context must be assigned before setupSections, which passes it to CommonRecordingUtil. The
     * observer is added before binding, so it is already registered when onServiceConnected issues
     * the first getContents.
     */
    public UiServiceHelperTablet(Context context, LoaderManager loaderManager, String keyword, String section) {
        super();

        this.context = context;
        this.loaderManager = loaderManager;
        this.keyword = keyword;
        selectedSection = section;

        setupSections();

        serviceHelper = ServiceHelper.getInstance();
        serviceHelper.addObserver(this);
        // Binding is asynchronous, so service stays null until onServiceConnected runs.
        ServiceController.bindTVSEspressoService(this.context, this);
    }

    /**
     * Init the sections/providers needed to display info from.
     */
    private void initSections() {
        sectionNames.clear();

        sectionNames.add("broadcast");
        sectionNames.add("recordings");
        sectionNames.add("bbc");
        sectionNames.add("youtube");
    }

    public void addListener(Callback2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Callback2 listener) {
        listeners.remove(listener);
    }

    /**
     * Resets whatever instance is currently shared, then notifies listeners that loading has
     * started. With no bound service it requests nothing; onServiceConnected later requests using
     * the stored keyword and section.
     */
    public void changeKeyword(String keyword, String section) {
        UiServiceHelperTablet instance = UiServiceHelperTablet.getInstance();

        instance.reset();

        for (Callback2 listener : listeners) {
            listener.onLoadingChanged(true);
        }

        boolean sameKeyword = this.keyword.equals(keyword);
        this.keyword = keyword;
        this.selectedSection = section;

        needsRefresh = true;
        // Refresh is forced when the same keyword is chosen again. For example, re-selecting
        // "news" with its section flagged false still gives refresh = true | false = true.
        boolean refresh = sameKeyword | shouldLoad(this.selectedSection);
        if (service != null) {
            String[] sections = new String[] {this.selectedSection};
            serviceHelper.getContents(service, this.keyword, sections, null, refresh, null);
        }
    }

    /**
     * @return Whether in a meaningfully state of data retrieval.
     */
    @Override
    public boolean hasState() {
        // state holds the last response code stored by update. Codes 0 and 6 both count as having
        // no meaningful state.
        return state != 0 && state != 6;
    }

    /**
     * Make a Trends request for the specified keyword and section.
     *
     * @param keyword
     * @param section
     * @param forceLoad Whether to bypass cache.
     * @return Always true.
     */
    @Override
    public boolean fetch(String keyword, String section, boolean forceLoad) {
        UiServiceHelperTablet instance = UiServiceHelperTablet.getInstance();
        instance.reset();

        for (Callback2 listener : listeners) {
            listener.onLoadingChanged(true);
        }

        this.keyword = keyword;
        this.selectedSection = section;

        needsRefresh = true;
        boolean refresh = forceLoad | shouldLoad(this.selectedSection);
        if (service != null) {
            String[] sections = new String[] {this.selectedSection};
            serviceHelper.getContents(service, this.keyword, sections, null, refresh, null);
        }
        return true;
    }

    @Override
    public boolean fetchWithListener(String keyword, String section, boolean forceRefreshData, DownloadListener listener) {
        return false;
    }

    /**
     * Keeps the caller's map itself, so later puts and removes from onLoadFinished and
     * clearLoadingState change that map.
     */
    public void setLoadingStates(HashMap<String, Boolean> loadingStates) {
        this.loadingStates = loadingStates;
    }

    public void clearLoadingState(String name) {
        this.loadingStates.remove(name);
    }

    /**
     * Returns whether to use cached data or to refresh data for the specified section.
     * @param section
     * @return
     */
    public final boolean shouldLoad(String section) {
        // Example: an absent entry gives true (refresh), true gives true, and false gives false
        // (use the cache).
        Boolean loadingState = loadingStates.get(section);
        return loadingState == null || loadingState;
    }

    public final void clearSectionTrends() {
        for (List<Trend<?>> section : sectionTrends) {
            section.clear();
        }
    }

    /**
     * Builds one empty list per section name, so index i of sectionTrends matches index i of
     * sectionNames. groupTrendsBySection depends on this match.
     */
    public final void resetSections() {
        clearSectionTrends();
        sectionTrends.clear();

        for (int i = 0; i < sectionNames.size(); i++) {
            sectionTrends.add(new ArrayList<Trend<?>>());
        }
    }

    @Override
    public void onLoadFinished(int loaderId, Trends trends, String keyword, String section) {
        if (isPending()) {
            return;
        }

        // Marks the currently selected section as loaded, not the section argument. This happens
        // even when the result is then dropped as stale.
        loadingStates.put(selectedSection, false);

        // Results for a keyword or section that is no longer selected are not applied.
        if (loaderId == LOADER_ID && this.keyword.equals(keyword) && selectedSection.equals(section)) {
            applyTrends(trends);
        }
    }

    /**
     * The service is connected, attempt to make the requests.
     * @param name
     * @param service
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The refresh decision is taken from loadingStates before any listener is told that
        // loading started.
        if (serviceHelper != null && context != null) {
            boolean refresh = shouldLoad(selectedSection);

            // The cast assumes the binder is the service's in-process LocalBinder.
            this.service = ((TVSEspressoService.LocalBinder) service);
            String[] sections = new String[] {selectedSection};

            for (Callback2 listener : listeners) {
                listener.onLoadingChanged(true);
            }

            serviceHelper.getContents(this.service, keyword, sections, null, refresh, null);

        } else {
            StringUtils.values(serviceHelper != null, context != null);
        }
    }

    /**
     * Release references.
     */
    public void release() {
        // Removing the observer first stops any further update calls on this torn-down instance.
        service = null;
        serviceHelper.deleteObserver(this);
        serviceHelper = null;

        if (trendsRequest != null) {
            // The loader is destroyed while loaderManager is still set; loaderManager is cleared
            // further down.
            trendsRequest.destroy(loaderManager);
            trendsRequest.clear();
            trendsRequest = null;
        }

        trends = null;

        context = null;
        keyword = null;
        selectedSection = null;

        loadingStates.clear();
        loaderManager = null;

        sectionNames.clear();
        listeners.clear();
        clearSectionTrends();
        sectionTrends.clear();

        // Clearing the shared reference lets the next getOrCreate build a new instance.
        UiServiceHelperTablet.sharedInstance = null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Until the service reconnects, changeKeyword and fetch skip the contents request.
        service = null;
    }

    /**
     * Starts from four candidate names and removes those that cannot be shown. Example: if the
     * country's configuration offers only broadcast and youtube, recordings and bbc are removed
     * and the result is [broadcast, youtube]. Recordings is also removed when no recording titles
     * are available, whatever the configuration.
     */
    public final void setupSections() {
        initSections();

        ArrayList<FeatureConfiguration.Service> configuredServices = FeatureConfiguration.KeywordConfig.getConfiguredServices(EpgPreferences.getCountry());

        List<String> serviveProviderList = new ArrayList<>();
        for (FeatureConfiguration.Service service : configuredServices) {
            serviveProviderList.add(service.provider().value());
        }

        int i = 0;
        while (i < sectionNames.size()) {
            String sectionName = sectionNames.get(i);
            if (sectionName.equals("recordings") && !CommonRecordingUtil.isRecTitleAvailable(context)) {
                // i is not advanced after a removal, because the next name shifts into position i.
                sectionNames.remove(i);
                continue;
            }

            if (!serviveProviderList.contains(sectionName)) {
                // Removing by value drops the entry at i, since the four names are distinct.
                sectionNames.remove(sectionName);
                continue;
            }

            i++;
        }

        resetSections();
    }

    /**
     * Handles keyword feed responses from ServiceHelper: on success requests the Trends,
     * on error shows empty results.
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ServiceHelper && arg instanceof Bundle) {
            Bundle bundle = (Bundle) arg;
            int responseCode = bundle.getInt("responseErrorMessage");
            String feed = bundle.getString("requestFeed");

            // ServiceHelper may send results for other feeds; only feeds whose name contains
            // "keyword", in any letter case, are handled here.
            if (feed == null || !Strings.toLowerCaseEngCheck(feed).contains("keyword")) {
                return;
            }

            // The code is stored before branching, so hasState reflects this response.
            setState(responseCode);

            // On any nonzero code a toast is shown unless the code is 6. The sections are then
            // emptied and listeners are told loading has finished.
            if (responseCode != 0) {
                if (responseCode != 6) {
                    ToastUtil.showToast(context, R.string.IDMR_TEXT_WATCHLIST_AUTOREC_FAILED, Toast.LENGTH_SHORT);
                }
                applyTrends(null);

            } else {
                requestTrends();
            }
        }
    }

    public final void requestTrends() {
        if (isPending()) {
            return;
        }

        for (Callback2 listener : listeners) {
            listener.onLoadingChanged(true);
        }

        // The first call creates and initialises the loader. Later calls restart it only when
        // changeKeyword or fetch has set needsRefresh; otherwise the running loader is left
        // untouched.
        if (trendsRequest == null) {
            trendsRequest = new TrendsRequest2_2(LOADER_ID, this, context, keyword, selectedSection);
            trendsRequest.init(loaderManager);
        } else if (needsRefresh){
            trendsRequest.restart(loaderManager, keyword, selectedSection);
        }

        needsRefresh = false;
    }

    /**
     * Sort trends and put them into lists in the order of the sections.
     * @param trends
     */
    public final void applyTrends(Trends trends) {
        // A failed load stores the sentinel, so hasLoadedTrends turns false.
        this.trends = trends != null ? trends : emptyTrends;
        groupTrendsBySection();

        for (Callback2 listener : listeners) {
            // Every listener receives the same live sectionTrends lists, not copies.
            listener.onTrendsUpdated(sectionTrends);
            listener.onLoadingChanged(false);
        }
    }

    /**
     * Group Trends data by section.
     */
    public final void groupTrendsBySection() {
        // The inner lists are emptied in place, so list references held by listeners stay valid.
        clearSectionTrends();

        ArrayList<Trend<?>> data = trends.data();

        int orientation;
        for (Trend<?> trend : data) {
            // Each trend's data is treated as a Program. Its trendsGroup picks the section, so a
            // trend grouped "youtube" goes to the list at the index of "youtube". A null group or
            // an unknown name drops the trend.
            Program program = (Program) trend.data();
            String providerValue = program.trendsGroup();
            if (providerValue != null && ((orientation = sectionNames.indexOf(providerValue)) != -1)) {
                sectionTrends.get(orientation).add(trend);
            }
        }
    }

    /**
     * Forwards the page position to every registered listener and skips null entries.
     */
    public void notifyPageSelected(int position) {
        if (listeners != null) {
            for (Callback2 listener : listeners) {
                if (listener == null) {
                    continue;
                }
                listener.onPageSelected(position);
            }
        }
    }
}
