package com.draratro.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import java.lang.ref.WeakReference;

/**
 * Wraps context and provides access to specific objects which matter the object type.
 * 
 * @param <T> the wrapped context type
 * @see LoaderClient
 */
public class LoaderContextWrapper<T> {
    /**
     * The weak referent lets the activity or fragment be collected. get() then returns null, as it
     * also does after doExitContext clears it.
     */
    WeakReference<T> mContext = new WeakReference<T>(null);

    /**
     * Constructor
     * 
     * @param context object-context to use
     */
    public LoaderContextWrapper(T context) {
        mContext = new WeakReference<T>(context);
    }

    /**
     * Returns Loader manager
     * 
     * @return {@link LoaderManager}
     * @see FragmentActivity#getSupportLoaderManager()
     * @see Fragment#getLoaderManager()
     */
    public LoaderManager getLoaderManager() {

        LoaderManager manager = null;
        // none blocking manner of type checking
        try {
            // A ClassCastException, or a NullPointerException on a null referent, falls through to
            // the fragment branch.
            manager = ((FragmentActivity)mContext.get()).getSupportLoaderManager();
        } catch (Exception e) {
            try {
                // If both casts fail, null is returned. Callers such as doExitContext call
                // destroyLoader on the result directly.
                manager = ((Fragment)mContext.get()).getLoaderManager();
            } catch (Exception e1) {
                // neither an activity nor a fragment
            }
        }
        return manager;
    }

    /**
     * Returns content resolver
     * 
     * @return {@link ContentResolver}
     * @see FragmentActivity#getContentResolver()
     * @see Fragment#getActivity()
     */
    public ContentResolver getContentResolver() {

        ContentResolver resolver = null;
        try {
            resolver = ((FragmentActivity)mContext.get()).getContentResolver();
        } catch (Exception e) {
            try {
                // A detached fragment has no activity, so the NullPointerException is caught and
                // null is returned.
                resolver = ((Fragment)mContext.get()).getActivity().getContentResolver();
            } catch (Exception e1) {
                // neither an activity nor a fragment
            }
        }
        return resolver;
    }

    /**
     * Returns the activity context
     * 
     * @return {@link Context}
     */
    public Context getAppContext() {
        FragmentActivity activity = null;
        try {
            // For a fragment this returns its hosting activity, so an activity and its fragments
            // yield the same object. LoaderClient.execute compares these by reference.
            activity = (FragmentActivity)mContext.get();
        } catch (Exception e) {
            try {
                activity = ((Fragment)mContext.get()).getActivity();
            } catch (Exception e1) {
                // neither an activity nor a fragment
            }
        }
        return activity;
    }

    /**
     * Returns context in use
     * 
     * @return T typed context instance
     */
    public T getContext() {
        // This is null once the referent is collected or cleared.
        return mContext.get();
    }
}
