/*
 * A process-wide singleton that binds to the espresso service and tracks per-feed download states
 * for the top-picks tabs. Fragments register through addItem and listeners through addListener
 * under a feed key; fetchWithListener marks a feed as requested and asks ServiceHelper for its
 * contents once the service is bound. ServiceHelper reports results as Bundles through
 * Observer.update, which records the feed's result code, refreshes matching fragments on code 1
 * and tells the feed's listener. release detaches the helper and clears the singleton so that
 * obtainInstance builds a new one.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.loader.app.LoaderManager;

import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.service.IEspressoService;
import com.draratro.sel.espresso.service.ServiceController;
import com.draratro.sel.espresso.service.ServiceHelper;
import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.ContentDownloader;
import com.draratro.tvsideview.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TopPicksServiceHelper extends ContentDownloader implements ServiceConnection, Observer {

    public static final String TAG = "O";
    /**
     * Held weakly; every use checks it for null, and reset2 drops it.
     */
    public WeakReference<Context> contextRef;
    public LoaderManager loaderManager;
    public IEspressoService espressoService;
    public static TopPicksServiceHelper instance;
    public ServiceHelper serviceHelper;
    /**
     * Fragments to notify when the result for their feed arrives.
     */
    public List<TopPicksFragment2> items;
    /**
     * Last known result code per feed key; getState falls back to 1 for keys it has never seen.
     */
    public HashMap<String, Integer> states;
    /**
     * Insertion-ordered, so onServiceConnected notifies listeners in registration order; each key
     * holds one listener, and a later addListener with the same key replaces it.
     */
    public final LinkedHashMap<String, TopPicksListener> listeners = new LinkedHashMap();

    public interface TopPicksListener {

        void onConnected();

        void onResult(Boolean bool);
    }

    /**
     * Binding comes last because onServiceConnected reads serviceHelper and contextRef, which must
     * already be set.
     */
    public TopPicksServiceHelper(Context context, LoaderManager loaderManager) {
        this.contextRef = new WeakReference(context);
        this.loaderManager = loaderManager;
        this.serviceHelper = ServiceHelper.getInstance();
        this.serviceHelper.addObserver(this);
        this.items = new ArrayList();
        this.states = new HashMap();
        bindService();
    }

    public static TopPicksServiceHelper getInstance() {
        return instance;
    }

    /**
     * Only the first call's context and loader manager are used; later arguments are ignored until
     * release clears the instance.
     */
    public static TopPicksServiceHelper obtainInstance(Context context, LoaderManager loaderManager) {
        if (instance == null) {
            instance = new TopPicksServiceHelper(context, loaderManager);
        }
        return instance;
    }

    @Override
    public boolean hasState() {
        // False for the inherited state codes 0, 13, 6 and 14, and true for any other code.
        return (this.state == 0 || this.state == 13 || this.state == 6 || this.state == 14) ? false : true;
    }

    @Override
    public boolean fetch(String url, String params, boolean cacheOnly) {
        // Plain fetches are not supported, so callers use fetchWithListener.
        return false;
    }

    @Override
    public boolean fetchWithListener(String url, String params, boolean cacheOnly, DownloadListener listener) {
        reset();
        // With cacheOnly, a listener registered under the url hears true at once, before any
        // request is made.
        if (this.listeners.get(url) != null && cacheOnly) {
            this.listeners.get(url).onResult(Boolean.valueOf(true));
        }
        // Before binding, no request is sent and the feed state is unchanged, yet true is still
        // returned.
        if (this.espressoService != null) {
            this.states.put(url, Integer.valueOf(14));
            requestContents(url, params, cacheOnly, listener);
        }
        return true;
    }

    public void markPending(TopPicksFragment2 fragment) {
        // Code 13 marks a fragment's feed as pending, which isPending reports and isLoading
        // excludes.
        this.states.put(fragment.getKey(), Integer.valueOf(13));
    }

    public void addItem(TopPicksFragment2 fragment) {
        this.items.add(fragment);
    }

    public int getState(String key) {
        if (this.states.containsKey(key)) {
            return this.states.get(key).intValue();
        }
        return 1;
    }

    /**
     * True once the espresso service is bound: feeds then come from the service, not from the
     * loaders.
     */
    public boolean isReady() {
        return this.espressoService != null;
    }

    public boolean isLoading(String feed) {
        int state = getState(feed);
        return (state == 0 || state == 13 || state == 6 || state == 14) ? false : true;
    }

    public boolean isPending(String feed) {
        int state = getState(feed);
        // Codes 13 (set by markPending) and 14 (request sent) count as pending.
        return state == 13 || state == 14;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // After reset2 both are null, so a connection that arrives late is ignored.
        if (this.serviceHelper == null || this.contextRef == null) {
            StringUtils.values(this.serviceHelper != null, this.contextRef != null);
            return;
        }
        // When the inherited isPending() holds, the binder is not kept and no listener is told.
        if (isPending()) {
            reset();
        } else {
            // The binder must be a TVSEspressoService.LocalBinder for this cast to succeed.
            this.espressoService = (TVSEspressoService.LocalBinder) iBinder;
            for (Map.Entry<String, TopPicksListener> entry : this.listeners.entrySet()) {
                entry.getValue().onConnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.espressoService = null;
    }

    /**
     * After release, getInstance returns null and obtainInstance builds a new helper.
     */
    public void release() {
        reset2();
        instance = null;
    }

    public void reset2() {
        this.espressoService = null;
        // Stops update callbacks from the shared ServiceHelper.
        this.serviceHelper.deleteObserver(this);
        this.serviceHelper = null;
        this.contextRef = null;
        if (this.items != null) {
            this.items.clear();
        }
        this.listeners.clear();
    }

    public void bindService() {
        if (this.contextRef != null && this.contextRef.get() != null) {
            ServiceController.bindTVSEspressoService(this.contextRef.get(), this);
        }
    }

    public void addListener(String from, TopPicksListener callback) {
        this.listeners.put(from, callback);
        int number = this.listeners.size();
        // A listener added once the service is bound hears of the connection at once: it came
        // before (on the first visit the tabs are added after the tab list has loaded).
        if (isReady()) {
            callback.onConnected();
        }
    }

    public void removeItem(TopPicksFragment2 fragment) {
        this.items.remove(fragment);
    }

    public void requestContents(String url, String params, Boolean cacheOnly, DownloadListener listener) {
        this.serviceHelper.getContents(this.espressoService, url, null, null, cacheOnly, listener);
    }

    @Override
    public void update(Observable observable, Object data) {
        MiscUtils.checkStopWatch("UiServiceHelper-update");
        if (observable instanceof ServiceHelper) {
            if (data instanceof Bundle) {
                Bundle bundle = (Bundle) data;
                int responseErrorMessage = bundle.getInt("responseErrorMessage");
                String feed = bundle.getString("requestFeed");
                // Only feeds carrying the prefix that TopPicksPagerAdapter builds into tab keys
                // are handled; every other result is ignored.
                if (feed != null && feed.startsWith("dux.TopPicksTab")) {
                    if (responseErrorMessage == 5) {
                        // error message string resource
                        showToast(R.string.channel_setup_undefined_error, 0);
                    }
                    // The code is stored even for errors, so getState, isLoading and isPending
                    // reflect the last answer.
                    this.states.put(feed, Integer.valueOf(responseErrorMessage));
                    for (TopPicksFragment2 fragment : this.items) {
                        // Only code 1 refreshes the fragments whose key equals the feed.
                        if (fragment.getKey() != null && fragment.getKey().equals(feed) && responseErrorMessage == 1) {
                            fragment.notifyAdapterChanged();
                        }
                    }
                    setState(responseErrorMessage);
                    if (!(this.listeners == null || this.listeners.get(feed) == null)) {
                        // The listener is told false whatever the result code.
                        this.listeners.get(feed).onResult(Boolean.valueOf(false));
                    }
                }
            }
        }
    }

    public void refreshView() {
        super.setState(0);
    }

    public void showToast(int resId, int toastLength) {
        // Skipped once the context has been collected or the helper released.
        if (this.contextRef != null && this.contextRef.get() != null) {
            ToastUtil.showToast(this.contextRef.get(), resId, toastLength);
        }
    }

    /**
     * Compares callbacks by identity; if the callback is absent, key stays null and remove(null)
     * leaves the map unchanged unless a null key was registered.
     */
    public void removeListener(TopPicksListener callback) {
        int number = this.listeners.size();
        String key = null;
        // removes the first key registered for this callback
        for (String candidate : this.listeners.keySet()) {
            if (this.listeners.get(candidate) == callback) {
                key = candidate;
                break;
            }
        }
        this.listeners.remove(key);
    }
}
