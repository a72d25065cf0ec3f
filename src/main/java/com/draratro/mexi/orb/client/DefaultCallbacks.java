package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.CallbackHandler;

/**
 * Default implementation of {@link CallbackHandler#handleStatus(int, String)}: the status is
 * logged. Callback stubs extend this class and override what they need.
 */
public abstract class DefaultCallbacks implements CallbackHandler {
    private static final String TAG = "DefaultCallbacks";

    @Override
    public void handleStatus(int status, String message) {
        OrbLog.warning(TAG, "handleStatus: " + status + " " + message);
    }
}
