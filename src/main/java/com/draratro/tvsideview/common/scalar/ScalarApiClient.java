/*
 * Sends named commands through an ActRegisterRequest, tagging each request with the session id.
 * configure must run before any request, because it creates the client and then calls the base
 * initialize. Both request methods throw ScalarSyncException with code 7 unless the base class
 * reports initialized and opened. Each request reports its outcome into a ResultLatch, which the
 * calling thread then awaits.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

import listener.ClientListener;
import app.json.ClientInfo;
import app.json.FunctionValue;
import register.ActRegisterRequest;

import java.net.URI;

public class ScalarApiClient extends ServiceImplBase {

    public static final String TAG = "d";

    public String sessionId;
    public ActRegisterRequest client;

    public ScalarApiClient(Handler handler) {
        super(handler);
    }

    /**
     * Static accessor used by the request's ClientInfo initializer. It returns null until
     * configure has run.
     */
    public static String getSessionId(ScalarApiClient apiClient) {
        return apiClient.sessionId;
    }

    @Override
    public OrbClient getClient() {
        return client;
    }

    public void callRequest(String command, FunctionValue[] params)
            throws ScalarSyncException {
        if(isInitialized() == false || isOpened() == false) {
            throw new ScalarSyncException(7);
        }
        callRequestWithExtra(command, params, null);
    }

    public void callRequestWithExtra(final String command, final FunctionValue[] params, String extras)
            throws ScalarSyncException {
        if(isInitialized() == false || isOpened() == false) {
            throw new ScalarSyncException(7);
        }
        // Double-brace initializer: an anonymous ClientInfo subclass whose instance block sets
        // clientId to the session id and nickname to the command name.
        ClientInfo info = new ClientInfo() {{
            clientId = ScalarApiClient.getSessionId(ScalarApiClient.this);
            nickname = command;
        }};

        final ResultLatch result = new ResultLatch();

        // The listener callbacks and a non-OK returned status both report into the same latch, so
        // a failure from either source reaches the caller through awaitResult.
        Status st = client.register(info, params, extras, new ClientListener() {
            @Override
            public void onSuccess() {
                result.setSuccess();
            }

            @Override
            public void handleStatus(int code, String msg) {
                result.setError(code, msg);
            }
        });
        if (st != Status.OK) {
            result.setStatus(st);
        }
        result.awaitResult();
    }

    /**
     * Assigns client and sessionId before super.initialize(); calling it again replaces both.
     */
    public void configure(URI uri, CookieAwareClient cookie, String sessionId) {
        this.client = new ActRegisterRequest(uri, cookie);
        this.sessionId = sessionId;
        super.initialize();
    }

}
