package com.draratro.csx.ad.mobile.view;

/**
 * Runs on the UI thread when the page navigates within the ad host: the view loads it itself, so
 * any pending load timeout is restarted for the new page.
 */
final class AdHostLinkTask implements Runnable {

    private final WebAdViewClient client;

    AdHostLinkTask(WebAdViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        WebAdView view = client.webAdView;
        if (view.timer != null && !view.ready) {
            view.timer.cancel();
            view.timer = null;
        }
    }
}
