/*
 * Wraps a BrowserControlClient with the same connect-then-request pattern as the other service
 * classes. connect creates the client and initializes the base class. Each request runs only when
 * the service is initialized and opened; otherwise code 7 is posted to the callback, and a non-OK
 * start status goes through postStatus.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

import app.browser.ControlInfo;
import app.browser.PageLink;
import listener.ReturnTextListener;
import remote.browser.BrowserControlClient;

import java.net.URI;

public class DetailClient extends ServiceImplBase {

    public static final String TAG = "g";

    public BrowserControlClient client;

    public DetailClient(Handler uiHandler) {
        super(uiHandler);
    }

    @Override
    public OrbClient getClient() {
        return client;
    }

    public void connect(URI base, CookieAwareClient cookieClient) {
        client = new BrowserControlClient(base, cookieClient);
        initialize();
    }

    /**
     * Passes the page link unchanged to setTextUrl.
     */
    public void sendRequest(PageLink page, final ReturnTextListener callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.setTextUrl(page, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }
        postStatusCode(7, callback);
    }

    /**
     * Wraps the data string as the control field of a ControlInfo for actBrowserControl.
     */
    public void fetchDetails(String data, final ReturnTextListener callback) {
        if (isInitialized() && isOpened()) {
            ControlInfo request = new ControlInfo();
            request.control = data;

            Status status = client.actBrowserControl(request, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }
        postStatusCode(7, callback);
    }
}
