package com.draratro.csx.ad.mobile.view;

import android.webkit.WebView;

/**
 * Runs on the UI thread when an ad link outside the ad host is tapped: the listener handles it,
 * and when it does not, the link is opened by another app.
 */
final class LinkTapTask implements Runnable {

    private final WebAdViewClient client;
    private final String url;
    private final WebView view;

    LinkTapTask(WebAdViewClient client, String url, WebView view) {
        this.client = client;
        this.url = url;
        this.view = view;
    }

    @Override
    public void run() {
        WebAdView$WebAdViewListener listener = client.webAdView.listener;
        if (listener == null || !listener.onAdTapped(url)) {
            WebAdViewClient.openExternally(view, url);
        }
    }
}
