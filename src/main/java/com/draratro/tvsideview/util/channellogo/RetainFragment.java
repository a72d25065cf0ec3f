/*
 * Keeps one object alive across activity re-creation by storing it in a fragment with no view that
 * asks to be retained. obtain() looks that fragment up by tag in a FragmentManager and adds a new
 * one only when none is found. onDestroy() calls release() on the stored object when it is a
 * LogoCache, then drops it.
 */
package com.draratro.tvsideview.util.channellogo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.draratro.tvsideview.common.util.Logger;

/**
 * Headless fragment that keeps a cache object across configuration changes.
 */
public class RetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";
    private Object cache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy(), release cache");
        if (cache instanceof LogoCache)
            ((LogoCache)cache).release();

        // Clearing the field after release means getCache() returns null from here on, even if the
        // fragment object is still referenced.
        cache = null;

        super.onDestroy();
    }

    public static RetainFragment obtain(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    public void setCache(Object cache) {
        this.cache = cache;
    }

    public Object getCache() {
        return cache;
    }
}
