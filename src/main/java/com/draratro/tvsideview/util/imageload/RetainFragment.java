package com.draratro.tvsideview.util.imageload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.draratro.tvsideview.common.util.Logger;

/**
 * Non-visible fragment retained across activity re-creation, used to keep a cache object.
 */
public class RetainFragment extends Fragment {

    private static final String TAG = "RetainFragment";
    private Object cache;

    /**
     * get a RetainFragment instance and attach it to FragmentManager
     */
    public static RetainFragment getOrCreate(FragmentManager fragmentManager) {

        // Reuses the fragment already registered under TAG, so a recreated activity gets the same
        // cache.
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new RetainFragment();
            // commit() is asynchronous, so a second call made right away may not find this
            // fragment yet and may add another one.
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps this instance, and its cache, when the activity is recreated.
        setRetainInstance(true);

    }

    @Override
    public void onDestroy() {

        Logger.debug(TAG, "onDestroy(), release cache");

        // Caches that implement CacheReleasable are released when the fragment is finally
        // destroyed. Other caches are only dropped.
        if (cache instanceof CacheReleasable) {
            ((CacheReleasable) cache).release();
        }

        cache = null;

        super.onDestroy();

    }

    /**
     * Replaces the cache without releasing the previous object.
     */
    public void setCache(Object obj) {
        cache = obj;
    }

    /**
     * Get saved cache
     * @return Whatever you had set by {@link #setCache(Object)}
     */
    public Object getCache() {
        return cache;
    }

}
