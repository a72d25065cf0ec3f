/*
 * Wraps a web ad view from the ad library and keeps a simple load state. The constructor builds
 * the view, hidden, using entity and window ids chosen by ENV, the screen width, a timeout and a
 * listener. loadAd and reloadAd give the view a temporary parent if it has none, start loading and
 * set LOADING, or set ERROR when the library throws. Each state change notifies the callback with
 * the stored width. The context is held weakly, so methods that need it do nothing once it is
 * gone.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.mobile.param.WebAdViewParamWithGoogleAdId;
import com.draratro.csx.ad.mobile.view.WebAdView;
import com.draratro.csx.ad.mobile.view.WebAdViewWithGoogleAdId;
import com.draratro.csx.metafrontclient.util.DevLog;
import com.draratro.tvsideview.common.TvSideViewApplication;

import java.lang.ref.WeakReference;

public class WebAdWrapper {
    static final String TAG = WebAdWrapper.class.getSimpleName();

    /**
     * ENV selects which id of each pair below is used; set to PROD, the first of each pair
     * applies.
     */
    private static final AdProperty.Env ENV = AdProperty.Env.PROD;

    private static final String ENTITY_ID = ENV == AdProperty.Env.PROD ? "PROD_ENTITY_ID_PLACEHOLDER" : "DEV_ENTITY_ID_PLACEHOLDER";

    private static final String WINDOW_ID = ENV == AdProperty.Env.PROD ? "PROD_WINDOW_ID_PLACEHOLDER" : "DEV_WINDOW_ID_PLACEHOLDER";

    /**
     * Passed to the ad parameters as a 20-second timeout.
     */
    private static final int TIMEOUT_MS = 20000;

    private WebAdViewParamWithGoogleAdId adParams;

    WebAdViewWithGoogleAdId adView;

    private WebAdView.WebAdViewListener listener;

    /**
     * Every use checks get() for null, so the wrapper does not keep the context alive.
     */
    WeakReference<Context> contextRef;

    private FrameLayout adContainer;

    private AdStateCallback callback;

    private int width;

    /**
     * Set when a resize is requested while the ad is loading, so the resize can be applied later.
     */
    boolean pendingResize = false;

    private AdState state = AdState.INITIAL;

    public WebAdWrapper(Context context, AdStateCallback callback) {
        listener = new AdViewListener(this);

        this.contextRef = new WeakReference<Context>(context);

        this.callback = callback;

        createAd();
    }

    public View.OnTouchListener getTouchListener() {
        return new AdTouchListener(this);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAdVisibility(int visibility) {
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }

    public AdState getState() {
        return state;
    }

    private void setState(AdState state) {
        this.state = state;
        // Called on every setState, even when the state does not change; the callback gets the
        // width, and the new state is read through getState.
        this.callback.onAdStateChanged(width);
    }

    /**
     * Resizes the ad to the screen width, or marks the resize as pending while loading.
     */
    public void resizeAd() {
        try {
            // A resize during loading is deferred by setting the flag instead of calling the view.
            if (getState() == AdState.LOADING) {
                pendingResize = true;
            } else if (this.adView != null) {
                adView.resizeAd(getScreenWidth());
            }
        } catch (AdException e) {
            setState(AdState.ERROR);
            DevLog.stacktrace(TAG, e);
        }
    }

    /**
     * @return the screen width in pixels, or 0 if the context is gone
     */
    final int getScreenWidth() {
        // Returns 0 once the context has been collected. Otherwise the context must be an Activity
        // for the cast below.
        int w = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        if (contextRef.get() != null) {
            ((Activity) contextRef.get()).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            w = metrics.widthPixels;
        }
        return w;
    }

    /**
     * Moves the ad view into the given parent, detaching it from its current parent.
     *
     * @param parent
     *            the view group that should hold the ad
     */
    public void attachTo(ViewGroup parent) {
        if (adView != null) {
            ViewGroup vg = (ViewGroup) adView.getParent();
            // Does nothing if the view is already in this parent. Otherwise it is removed from its
            // old parent first, because adding a view that has a parent throws
            // IllegalStateException.
            if (vg != parent) {
                if (vg != null) {
                    vg.removeView(adView);
                }
                parent.addView(adView);
            }
        }
    }

    private void createAd() {
        try {
            // If the context is gone, adView stays null, and every other method checks for that.
            if (contextRef.get() != null) {
                adParams = new WebAdViewParamWithGoogleAdId();
                adParams.setEntityId(ENTITY_ID);
                adParams.setWindowId(WINDOW_ID);
                adParams.setWidth(getScreenWidth());
                adParams.setGoogleAdIdTargeting(true);
                adParams.setEnv(ENV);
                adParams.setTimeout(TIMEOUT_MS);
                adParams.setListener(listener);
                adView = new WebAdViewWithGoogleAdId(contextRef.get(), adParams);
                // Starts hidden; setAdVisibility changes this.
                adView.setVisibility(View.GONE);
                adView.setHorizontalScrollBarEnabled(false);
                adView.setVerticalScrollBarEnabled(false);
            }
        } catch (AdException e) {
            // Runs from the constructor, which is why the callback is assigned before createAd is
            // called. The width reported here is 0.
            setState(AdState.ERROR);
            DevLog.stacktrace(TAG, e);
        }
    }

    public void sendImpression() {
        if (contextRef.get() != null) {
            if (adView != null) {
                // The application context must be TvSideViewApplication so its ad tracker can be
                // notified.
                adView.sendImpression();

                ((TvSideViewApplication) contextRef.get().getApplicationContext()).getAdTracker().onImpressionSent();
            }
        }
    }

    public void loadAd() {
        DevLog.d(TAG, "loadAd");
        try {
            if (contextRef.get() != null && adView != null) {
                // Give the ad view a temporary parent while it has none
                adContainer = new FrameLayout(contextRef.get());
                if (adView.getParent() == null) {
                    adContainer.addView(adView);
                }
                adView.loadAd();
                // LOADING is set only after loadAd returns; if it throws, the state becomes ERROR
                // instead.
                setState(AdState.LOADING);
            }
        } catch (AdException e) {
            setState(AdState.ERROR);
            DevLog.stacktrace(TAG, e);
        }
    }

    public void reloadAd() {
        DevLog.d(TAG, "reloadAd");
        try {
            if (contextRef.get() != null && adView != null) {
                // Give the ad view a temporary parent while it has none
                adContainer = new FrameLayout(contextRef.get());
                if (adView.getParent() == null) {
                    adContainer.addView(adView);
                }
                // Same steps as loadAd, but it asks the view to reload.
                adView.reloadAd();
                setState(AdState.LOADING);
            }
        } catch (AdException e) {
            setState(AdState.ERROR);
            DevLog.stacktrace(TAG, e);
        }
    }

    enum AdState {
        INITIAL,
        LOADING,
        SUCCESS,
        ERROR
    }
}
