package com.draratro.csx.ad.internal.sender;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One beacon (impression or click) of an ad: a GET of its URL, sent once on a background thread.
 * An impression whose cached creative failed to download says so with the parameter
 * {@code cdf=1}.
 */
public class BeaconRequest {

    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final boolean cacheDownloadFailed;
    private boolean sent;

    public BeaconRequest(String url, boolean cacheDownloadFailed) {
        this.url = url;
        this.cacheDownloadFailed = cacheDownloadFailed;
    }

    String requestUrl() {
        if (!cacheDownloadFailed) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "cdf=1";
    }

    /**
     * Sends the beacon; later calls do nothing.
     */
    public synchronized void send() {
        if (sent) {
            return;
        }
        sent = true;
        final String target = requestUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.getResponseCode();
                } catch (IOException e) {
                    // A lost beacon is not retried.
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "BeaconRequest").start();
    }
}
