package com.draratro.csx.ad.mobile.view;

import com.draratro.csx.ad.mobile.common.AdProperty;

/**
 * Runs on the UI thread after the ad page failed to load: the listener learns that the current
 * request failed with error "PAGE_ERROR".
 */
final class PageErrorTask implements Runnable {

    private final WebAdViewClient client;

    PageErrorTask(WebAdViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        WebAdView view = client.webAdView;
        AdProperty.ProgressType type;
        synchronized (view.lock) {
            type = view.callType;
            view.ready = true;
        }
        if (view.listener != null) {
            view.listener.onLoadAdError(type, "PAGE_ERROR");
        }
    }
}
