package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import com.draratro.mexi.orb.client.q_2;
import com.draratro.mexi.orb.client.z_2;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

/**
 * Browser-control calls. Both report 7 through the callback when not initialized or opened, and a
 * non-OK status from issuing the call through postStatus.
 */
public class DetailClient extends ServiceImplBase {

    public static final String TAG = "g";

    public BrowserApi.BrowserControlClient client;

    public DetailClient(Handler uiHandler) {
        super(uiHandler);
    }

    @Override
    public q_2 getClient() {
        return client;
    }

    /**
     * The client is assigned before initialize(); a second connect replaces it.
     */
    public void connect(URI base, z_2 cookieClient) {
        client = new BrowserApi.BrowserControlClient(base, cookieClient);
        initialize();
    }

    public void sendRequest(BrowserTypes.PageLink page, final Callbacks.ReturnTextListener callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.setTextUrl(page, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }
        postStatusCode(7, callback);
    }

    public void fetchDetails(String data, final Callbacks.ReturnTextListener callback) {
        if (isInitialized() && isOpened()) {
            BrowserTypes.ControlInfo request = new BrowserTypes.ControlInfo();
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
