package com.draratro.csx.ad.mobile.view;

import android.app.Activity;

import com.draratro.csx.ad.mobile.common.AdProperty;

import java.util.TimerTask;

/**
 * Fires when the page has not reported a load or reload within the view's timeout: the view is
 * made ready again, a first load goes back to INIT_FINISHED, and the listener gets "TIMEOUT".
 */
final class LoadTimeoutTask extends TimerTask {

    private final WebAdView view;

    LoadTimeoutTask(WebAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        final AdProperty.ProgressType type;
        synchronized (view.lock) {
            if (view.ready) {
                return;
            }
            view.ready = true;
            type = view.callType;
            if (AdProperty.ProgressType.LOAD_AD.equals(type)) {
                view.loadStatus = AdProperty.LoadStatus.INIT_FINISHED;
            }
        }
        final WebAdView$WebAdViewListener listener = view.listener;
        if (listener != null && view.context instanceof Activity) {
            ((Activity) view.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadAdError(type, "TIMEOUT");
                }
            });
        }
    }
}
