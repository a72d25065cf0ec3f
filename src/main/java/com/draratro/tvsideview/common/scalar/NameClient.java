/*
 * Fetches a single string from a PublicKeyApi client and returns it synchronously to the caller.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

import app.recording.listeners.RecordingObserver;
import remote.api.PublicKeyApi;
import security.key.KeyInfo;

import java.net.URI;

public class NameClient extends ServiceImplBase {
    public static final String TAG = "h";

    public PublicKeyApi client;

    public NameClient(Handler uiHandler) {
        super(uiHandler);
    }

    @Override
    public OrbClient getClient() {
        return client;
    }

    public void connect(URI base, CookieAwareClient cookieClient) {
        client = new PublicKeyApi(base, cookieClient);
        initialize();
    }

    /**
     * Throws code 7 when not connected. Otherwise it blocks on a ValueSync that the observer fills
     * with keyInfo.publicKey and finishes with the reported status. If the request does not start
     * with OK, the sync is finished at once with that status.
     */
    public String fetchName() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }

        final ValueSync<String> sync = new ValueSync<>();
        Status status = client.getPublicKey(new RecordingObserver() {

            @Override
            public void handleStatus(int status, String errorMessage) {
                sync.finish(status);
            }

            @Override
            public void onRecordingUpdated(KeyInfo keyInfo) {
                sync.setValue(keyInfo.publicKey);
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }
}
