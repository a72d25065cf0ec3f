/*
 * Keeps one process-wide instance that holds weak references to a Context and to the current
 * Activity. The static getters and setter reach these through that instance. Each getter returns
 * null when no instance exists or its referent was collected.
 */
package com.draratro.sel.espresso;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Gives access to core application components.
 */
public class EspressoApp {

	private static final String TAG = EspressoApp.class.getSimpleName();
	private static EspressoApp sInstance;

    /**
     * Starts as an empty reference, so getActivity returns null until setActivity is called.
     */
    WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    WeakReference<Context> mContext = new WeakReference<Context>(null);


    public EspressoApp(Context context) {
        mContext = new WeakReference<Context>(context);

        initAppComponents();
        // A second construction replaces the stored instance, and the activity set on the earlier
        // one is not carried over.
        sInstance = this;

    }

    public static void deleteInstance() {
        if (sInstance != null)
        {
            // The old instance is left with a null context and is unreachable through the static
            // methods once sInstance is cleared.
            sInstance.mContext = null;
        }
        sInstance = null;
    }

    public static Activity getActivity() {
        if (sInstance != null)
        {
            return sInstance.mActivity.get();
        }
        else
        {
            return null;
        }
    }

	/**
	 * Returns the application context
	 */
    public static Context getContext() {
        if (sInstance != null) {
            return sInstance.mContext.get();
        } else {
            return null;
        }
    }

	/**
	 * Initialize all internal app components
	 */
    private void initAppComponents() {
 	}

    /**
     * Does nothing when no instance exists, so an activity set before the constructor runs is
     * lost.
     */
    public static void setActivity(Activity activity) {
        if (sInstance != null) {
            sInstance.mActivity = new WeakReference<Activity>(activity);
        }
    }

}
