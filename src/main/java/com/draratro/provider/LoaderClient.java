package com.draratro.provider;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loader client.
 * 
 */
public class LoaderClient {

    private static LoaderClient sInstance = null;

    private LoaderContextWrapper<?> mContext;

    /**
     * This is the next generated loader id. It starts at 100 and is reset to 100 by
     * doDeleteInstance.
     */
    private int mLoaderId;
    private final LoaderClient$Cache mPersistent = new LoaderClient$Cache();
    /**
     * Keys are the activity or fragment itself and are held strongly until exitContext or
     * deleteInstance removes them.
     */
    private final HashMap<Object, LoaderContextWrapper<?>> mWrapperCache;

    /**
     * Constructor.
     * 
     */
    private LoaderClient() {
        mWrapperCache = new HashMap<Object, LoaderContextWrapper<?>>();
        mLoaderId = 100;
    }

    /**
     * Singleton instance.
     * 
     * @return the loader client
     */
    public static LoaderClient instance() {
        // This lazy creation is not synchronized.
        if (sInstance == null) {
            sInstance = new LoaderClient();
        }
        return sInstance;
    }

    /**
     * Deletes singleton instance.
     * 
     */
    public static void deleteInstance() {
        if (sInstance != null) {
            // Loaders are destroyed before the reference is dropped, so the next instance() starts
            // empty.
            sInstance.doDeleteInstance();
        }
        sInstance = null;
    }

    /**
     * Returns current context
     * 
     * @return current context or null if none is set
     */
    public synchronized LoaderContextWrapper<?> getContext() {
        return mContext;
    }

    /**
     * Enters activity context.
     * 
     * @param activity the activity
     */
    public synchronized void enterContext(Activity activity) {
        // The cached wrapper is reused because mPersistent is keyed by wrapper identity. A new
        // wrapper for the same activity would not find its requests.
        mContext = mWrapperCache.get(activity);
        if (mContext == null) {
            mContext = new LoaderContextWrapper<Activity>(activity);
            mWrapperCache.put(activity, mContext);
        }
    }

    /**
     * Enters fragment context.
     * 
     * @param fragment the fragment 
     */
    public synchronized void enterContext(Fragment fragment) {
        mContext = mWrapperCache.get(fragment);
        if (mContext == null) {
            mContext = new LoaderContextWrapper<Fragment>(fragment);
            mWrapperCache.put(fragment, mContext);
        }
    }

    /**
     * Exits activity context and destroys assigned ones
     * 
     * @param activity the activity
     */
    public void exitContext(Activity activity) {
        doExitContext(activity);
    }

    /**
     * Exits fragment context and destroys assigned ones
     * 
     * @param fragment the fragment
     */
    public void exitContext(Fragment fragment) {
        doExitContext(fragment);
    }

    /**
     * Has pending request.
     * 
     * @return true if has pending requests
     */
    public synchronized boolean hasPendingRequests() {
        // Any entered context that has not been exited counts as pending, even with no requests.
        return mPersistent.size() > 0 || mWrapperCache.size() > 0;
    }

    /**
     * Cancels persistent request.
     * 
     * @param request the request
     */
    public synchronized void cancel(LoaderRequest<?> request) {
        // A request with no context of its own falls back to the current context.
        LoaderContextWrapper<?> context = request.context();
        if (context == null) {
            context = mContext;
        }

        if (context != null) {
            LoaderClient$Requests rs = mPersistent.get(context);
            if (rs != null) {
                for (Map.Entry<Integer, LoaderRequest<?>> entry : rs.entrySet()) {
                    // make sure to cancel the one of interest to client
                    if (entry.getKey().equals(Integer.valueOf(request.id()))) {
                        entry.getValue().removeAllListeners();
                        Log.w("", "cancel: " + entry.getKey());
                        // Listeners are removed first, so the destroyed loader delivers nothing to
                        // them.
                        context.getLoaderManager().destroyLoader(entry.getKey());
                        rs.entrySet().remove(entry);
                        break;
                    }
                }
            }
            // The persistent map of the context is dropped only once it holds no entries.
            if (rs == null || rs.entrySet().isEmpty()) {
                mPersistent.remove(context);
            }
        }
    }

    /**
     * Executes the request in the current context.
     * 
     * @param request the request
     */
    public void execute(LoaderRequest<?> request) {
        execute(request, null);
    }

    /**
     * Executes the request in the current context, switching to the request's
     * own context if it belongs to another application context. A negative
     * request id is replaced by a generated loader id.
     * 
     * @param request the request
     * @param state the saved state {@code Bundle}
     */
    public synchronized void execute(LoaderRequest<?> request, Bundle state) {
        // The context switches only when the hosting activities differ by reference. A fragment
        // and its own activity share one and keep the current context.
        if (request.context() != null && (mContext == null || (request.context()).getAppContext()
            != ((mContext.getAppContext())))) {
            mContext = request.context();
        }
        // With no context at all, the request is silently not sent.
        if (mContext != null) {
            // The id is parsed from text, and a non-numeric id throws NumberFormatException. For
            // example, "-1" on a fresh client becomes 100, and the next one 101.
            int id = Integer.parseInt(request.id());
            if (id < 0) {
                id = mLoaderId++;
            }

            // The request is bound to the current context before it is stored or sent.
            request.context(mContext);
            if (request.isPersistent()) {
                LoaderClient$Requests rs = mPersistent.get(mContext);
                if (rs == null) {
                    rs = new LoaderClient$Requests();
                    mPersistent.put(mContext, rs);
                }
                // The same id in the same context replaces the earlier persistent request.
                rs.put(id, request);
            }

            // The id is written back so a later cancel matches the stored int key.
            request.id(id);
            request.send(state);
        }
    }

    /**
     * Destroys the persistent loaders and resets the client state.
     * 
     */
    protected synchronized void doDeleteInstance() {
        // Every tracked loader id is destroyed through the manager of the context that owns it.
        if (mPersistent.size() > 0) {
            for (Iterator<Map.Entry<LoaderContextWrapper<?>, LoaderClient$Requests>> it =
                mPersistent.entrySet().iterator(); it.hasNext();) {
                final Map.Entry<LoaderContextWrapper<?>, LoaderClient$Requests> entry = it.next();
                LoaderClient$Requests requests = entry.getValue();
                LoaderContextWrapper<?> context = entry.getKey();
                if (context == null || context.getLoaderManager() == null) {
                    continue;
                }

                for (Map.Entry<Integer, LoaderRequest<?>> request : requests.entrySet()) {
                    context.getLoaderManager().destroyLoader(request.getKey());
                }
            }
        }
        mLoaderId = 100;
        mPersistent.clear();
        mWrapperCache.clear();
        mContext = null;
    }

    /**
     * Exits context and releases assigned ones.
     * 
     * @param key the activity or fragment the context was entered with
     */
    protected synchronized void doExitContext(Object key) {
        // The lookup uses the same activity or fragment object passed to enterContext.
        LoaderContextWrapper<?> context = mWrapperCache.get(key);
        if (context != null) {
            LoaderClient$Requests rs = mPersistent.get(context);
            if (rs != null) {
                for (Map.Entry<Integer, LoaderRequest<?>> entry : rs.entrySet()) {
                    // remove each one
                    context.getLoaderManager().destroyLoader(entry.getKey());
                }
            }
            mPersistent.remove(context);
            mWrapperCache.remove(context.getContext());
            // The weak reference is cleared, so this wrapper's getters return null from here on.
            context.mContext = null;
            // The current context is cleared only if it is the one being exited.
            if (context == mContext) {
                mContext = null;
            }
        }
    }
}
