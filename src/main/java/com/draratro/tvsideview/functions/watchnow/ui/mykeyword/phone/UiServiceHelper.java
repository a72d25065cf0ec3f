/*
 * Tracks keyword-based content feeds and drives their loading through a bound background service.
 * setKeywordAndLoad stores a feed's keyword, marks the feed loading and asks ServiceHelper for
 * contents. ServiceHelper later calls update with a result Bundle. A zero result code starts a
 * loader through loadTrends, and its onLoadFinished hands the Trends to the feed's listener; any
 * other code delivers null instead. Each feed's keyword, loading state, error code and loader
 * request live in maps keyed by feed name, and the state listener hears only about the selected
 * feed.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone;

import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import app.epg.EpgPreferences;

import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.common.FeatureConfiguration;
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
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.functions.watchnow.ui.ContentDownloader;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.Strings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UiServiceHelper extends ContentDownloader implements LoaderListener, ServiceConnection, Observer {

    public enum MSG_TYPE {
        NO_NETWORK,
        NO_PROGRAMS;

        /**
         * Returns a new array of both constants on each call, in declaration order.
         */
        public static MSG_TYPE[] getAll() {
            return new MSG_TYPE[]{NO_NETWORK, NO_PROGRAMS};
        }
    }
    public static final String TAG = "UiServiceHelper";
    public WeakReference<Context> contextRef = null;
    public LoaderManager loaderManager;
    /**
     * Set only by getOrCreateInstance and cleared by release; calling the constructor directly
     * leaves it unchanged.
     */
    public static UiServiceHelper instance;
    public String currentKeyword = null;

    /**
     * Added to requestCounter to form loader ids, so the first request gets id 10, the next 11,
     * and so on.
     */
    public static final int REQUEST_ID_OFFSET = 10;
    /**
     * Keyword value for each feed.
     */
    public final HashMap<String, String> keywordValues = new HashMap<>();
    /**
     * Holds one loader request per feed, created on the first loadTrends and restarted after that;
     * release sets it to null.
     */
    public HashMap<String, TrendsRequest2_2> requests = new HashMap<>();
    /**
     * Map with listeners, associated with request feed.
     */
    public final HashMap<String, TrendsListener> listeners = new HashMap<>();

    /**
     * Per-feed state: absent means never requested, TRUE means loading, FALSE means finished.
     */
    public final HashMap<String, Boolean> loadingStates = new HashMap<>();
    public final HashMap<String, Boolean> flags = new HashMap<>();
    /**
     * Last result code stored for each feed; getErrorCode gives -1 when there is none.
     */
    public final HashMap<String, Integer> errorCodes = new HashMap<>();
    public StateListener stateListener = null;
    public final List<String> feedNames = new ArrayList<>();
    public IEspressoService espressoService;
    public ServiceHelper serviceHelper;
    public int requestCounter = 0;

    /**
     * Runs initFeeds first so feedNames is filled, registers with the shared ServiceHelper to
     * receive result Bundles, then starts binding the service; espressoService stays null until
     * onServiceConnected runs.
     */
    public UiServiceHelper(Context context, LoaderManager loaderManager) {
        this.contextRef = new WeakReference<>(context);
        this.loaderManager = loaderManager;

        initFeeds(context);

        serviceHelper = ServiceHelper.getInstance();
        serviceHelper.addObserver(this);

        ServiceController.bindTVSEspressoService(context, this);
    }

    public static UiServiceHelper getInstance() {
        return instance;
    }

    /**
     * Builds the shared instance on the first call; later calls return it and ignore both
     * arguments until release clears it.
     */
    public static UiServiceHelper getOrCreateInstance(Context context, final LoaderManager loaderManager) {
        if (null == instance) {
            instance = new UiServiceHelper(context, loaderManager);
        }

        return instance;
    }

    /**
     * Does nothing for a null context or when the application reports the feature as off; the
     * application context must be a TvSideViewApplication, or the cast fails.
     */
    public static void startService(final Context context) {
        if (null != context
                && ((TvSideViewApplication) context.getApplicationContext()).isEspressoEnabled()) {
            Intent intent = new Intent(context, TVSEspressoService.class);
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {

            }
        }
    }

    // ----------------------------- CHANGE STATE METHODS -----------------------------

    public void clearStateListener() {
        stateListener = null;
    }

    /**
     * isUpdate is forced to true when the feed already holds a different keyword, so changing a
     * feed's keyword asks for updated contents even if the caller passed false. Returns false
     * while the service is unbound.
     */
    public boolean setKeywordAndLoad(String feed, String value, boolean isUpdate, boolean reset) {
        StringUtils.values(feed, value, "" + keywordValues.get(feed));
        UiServiceHelper.getInstance().reset();

        boolean result = false;
        if ((keywordValues.get(feed) != null) && !value.equals(keywordValues.get(feed))) {
            isUpdate = true;
        }

        // Stored before the request so that loadTrends later builds or restarts its loader with
        // this keyword.
        keywordValues.put(feed, value);

        // The feed is marked loading even when the service is unbound and false is returned; it
        // stays loading until deliverTrends runs for it.
        setLoading(feed, true);

        if (espressoService != null) {
            if (reset) {
                // With reset, code 14 is stored before the request, so isNoNetworkError returns
                // false for this feed until update stores the new result.
                setErrorCode(feed, 14);
            }
            String[] aInput = new String[1];
            aInput[0] = value;
            serviceHelper.getContents(espressoService, feed, aInput, null, isUpdate, null);
            result = true;
        }

        return result;
    }

    @Override
    public boolean fetch(String feed, String value, boolean reset) {
        // Passes its reset argument through as isUpdate and always sends false for reset, so this
        // path never presets code 14.
        return setKeywordAndLoad(feed, value, reset, false);
    }

    @Override
    public boolean fetchWithListener(String feed, String value, boolean reset, DownloadListener listener) {
        return false;
    }

    /**
     * Only changes to the selected feed reach the state listener; changes to other feeds are just
     * recorded.
     */
    public void setLoading(String feed, boolean isLoading) {
        loadingStates.put(feed, isLoading);

        if (currentKeyword != null && currentKeyword.equals(feed)) {
            if (loadingStates.get(currentKeyword) != null) {
                if (stateListener != null) {
                    stateListener.onLoadingChanged(isLoading);
                }
            }
        }
    }

    /**
     * True while the selected keyword's feed is loading.
     */
    public boolean isLoading() {
        return currentKeyword != null && Boolean.TRUE.equals(loadingStates.get(currentKeyword));
    }

    /**
     * True when every one of the keyword feeds has been asked for and none is still loading.
     */
    public boolean isKeywordGroupsReady(List<String> feeds) {
        // A feed with no entry counts as not ready, so a feed that was never requested blocks
        // readiness; an empty list gives true.
        for (String feed : feeds) {
            if (!Boolean.FALSE.equals(loadingStates.get(feed))) {
                return false;
            }
        }
        return true;
    }

    public List<String> getFeedNames() {
        return feedNames;
    }

    /**
     * Starts from the four default feeds and keeps only those offered by the services configured
     * for the stored EPG country; with no configured services, every feed is removed.
     */
    public final void initFeeds(Context context) {
        resetFeeds();
        new EpgPreferences();
        String country = EpgPreferences.getCountry();

        List<String> liveFeeds = new ArrayList<>();
        List<FeatureConfiguration.Service> serviceProviders = FeatureConfiguration.KeywordConfig.getConfiguredServices(country);
        if(serviceProviders != null) {
            for (FeatureConfiguration.Service service : serviceProviders) {
                liveFeeds.add(service.provider().value());
            }
        }
        int j = 0;
        // j advances only when nothing was removed, because a removal shifts the next feed into
        // position j.
        while (j < feedNames.size()) {

            String provider = feedNames.get(j);
            // recordings is also dropped when no recording title is available, even if it is
            // configured.
            if (provider.equals("recordings") && !CommonRecordingUtil.isRecTitleAvailable(context)) {
                feedNames.remove(j);
                continue;
            }

            // Example: if the country's services give the providers broadcast and youtube, the
            // list ends as broadcast, youtube.
            boolean contains = liveFeeds.contains(provider);
            if (!contains) {
                feedNames.remove(provider);
                continue;
            }

            ++j;
        }
    }

    public int getErrorCode(String feed) {
        Integer errorCode = errorCodes.get(feed);
        if(errorCode == null) {
            return -1;
        }
        else {
            return errorCode;
        }
    }

    public final void resetFeeds() {
        feedNames.clear();
        feedNames.add("broadcast");
        feedNames.add("recordings");
        feedNames.add("bbc");
        feedNames.add("youtube");
    }

    @Override
    public void onLoadFinished(int requestId, Trends result, String requestFeed, String platformId) {
        if (isPending()) {
            return;
        }

        deliverTrends(result, requestFeed);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // After release both are null, so a late connection is only logged and the binder is not
        // used.
        if(serviceHelper != null && contextRef != null) {
            espressoService = ((TVSEspressoService.LocalBinder) service);
            if (stateListener != null) {
                stateListener.onServiceReady();
            }
        } else {
            StringUtils.values(serviceHelper != null, contextRef != null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        espressoService = null;
    }

    /**
     * Gives true only for a non-empty list in which no feed holds code 14; a feed with no code
     * reads as -1 and so counts toward true. Example: codes 6 and 3 give true, 6 and 14 give
     * false, and a null or empty list gives false.
     */
    public boolean isNoNetworkError(List<String> errors) {
        if (errors != null && errors.size() != 0) {
            for (String feed : errors) {
                if (getErrorCode(feed) == 14) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    public boolean hasError(String feed) {
        Integer errorCode = errorCodes.get(feed);
        if(errorCode == null) {
            return false;
        }
        else {
            // Codes 0 and 6 do not count as errors, and neither does a missing code.
            return (errorCode.intValue() != 0 && errorCode.intValue() != 6);
        }
    }

    public final void loadTrends(String feed) {
        if (isPending()) {
            return;
        }
        TrendsRequest2_2 request = requests.get(feed);
        if (request == null) {

            // Uses post-increment: the first feed gets id 10 and the counter becomes 1.
            request = new TrendsRequest2_2(requestCounter++ + REQUEST_ID_OFFSET, this, contextRef.get(), feed, keywordValues.get(feed));
            request.init(loaderManager);
            requests.put(feed, request);
        } else {
            request.restart(loaderManager, feed, keywordValues.get(feed));
        }
    }

    /**
     * Destroys each feed's loader, drops the service and the observer link, and clears the shared
     * instance so the next getOrCreateInstance builds a new helper. Keyword values, loading states
     * and error codes are kept.
     */
    public void release() {
        espressoService = null;
        serviceHelper.deleteObserver(this);
        serviceHelper = null;
        if (requests != null) {

            for (TrendsRequest2_2 request : requests.values()) {
                request.destroy(loaderManager);

            }
            requests.clear();
            requests = null;
        }
        contextRef = null;
        loaderManager = null;

        feedNames.clear();
        listeners.clear();

        instance = null;
    }

    /**
     * Calls reset first, then reports the new feed's loading state to the state listener; a feed
     * that was never requested counts as not loading.
     */
    public void selectKeyword(String feedName) {
        reset();
        currentKeyword = feedName;
        Boolean state = loadingStates.get(feedName);

        if (state == null) {
            state = Boolean.FALSE;
        }
        if (stateListener != null) {

            stateListener.onLoadingChanged(state);
        }
        if (listeners != null) {
            // The listener under the selected feed gets onSelected and every other registered
            // listener gets onDeselected.
            for (String key : listeners.keySet()) {
                if (key == null) {
                    continue;
                }

                if (key.equals(currentKeyword)) {

                    listeners.get(key).onSelected();
                } else {

                    listeners.get(key).onDeselected();
                }

            }

        }
    }

    /**
     * trends is null when the service reported an error. Loading is cleared after the listener
     * runs, which also notifies the state listener if this is the selected feed.
     */
    public final void deliverTrends(Trends trends, String feed) {
        TrendsListener trendListener = listeners.get(feed);
        if (trendListener != null) {
            trendListener.onTrends(trends);
        }

        setLoading(feed, false);
    }
    // ----------------------------- LISTENERS -----------------------------


    @Override
    public void update(Observable observable, Object aData) {

        if (!(observable instanceof ServiceHelper) || !(aData instanceof Bundle)) {
            return;
        }

        Bundle bundle = (Bundle) aData;

        // Bundle.getInt gives 0 when the key is missing, so a Bundle with no code is handled as a
        // success.
        int err = bundle.getInt("responseErrorMessage");
        String requestFeed = bundle.getString("requestFeed");

        if (requestFeed != null) {
            String source = Strings.toLowerCaseEngCheck(requestFeed);
            // Only feeds whose lower-cased name contains "keyword" are handled here.
            if (source.contains("keyword")) {
                setErrorCode(requestFeed, err);

                switch (err) {
                    case 0:
                        // Nothing is delivered yet on success; the loader started here later calls
                        // onLoadFinished with the Trends.
                        loadTrends(requestFeed);
                        break;

                    default:
                        // Code 6 ends loading without a message; every other non-zero code also
                        // shows a short no-programs toast.
                        if(err != 6) {
                            ToastUtil.showToast(contextRef.get(), R.string.epg_no_programs, Toast.LENGTH_SHORT);
                        }
                        // Delivering null clears the loading state, so the selected feed does not
                        // stay marked loading.
                        deliverTrends(null, requestFeed);
                        break;
                }
            }
        }
    }

    public interface StateListener {
        public void onLoadingChanged(boolean isLoading);

        public void onServiceReady();
    }

    /**
     * Holds one listener per feed; adding another for the same feed replaces the first.
     */
    public void addListener(String feed, TrendsListener listener) {
        this.listeners.put(feed, listener);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setErrorCode(String requestFeed, int errorCode) {
        errorCodes.put(requestFeed, errorCode);
    }

    public interface TrendsListener {
        public void onDeselected();

        public void onSelected();

        public void onTrends(Trends trends);
    }

    /**
     * Finds the first feed whose listener is this same object and removes that entry; when none
     * matches, removing the null key changes nothing unless a null key exists.
     */
    public void removeListener(TrendsListener listener) {
        String feed = null;
        for (String f : listeners.keySet()) {
            if (listeners.get(f) == listener) {
                feed = f;
                break;
            }
        }
        listeners.remove(feed);
    }
}
