package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.CallbackHandler;

import org.json.JSONArray;

/**
 * The CallbackProxy class.
 */
public abstract class CallbackProxy {
    private final CallbackHandler mCallbacks;

    /**
     * The constructor to create an instance.
     *
     * @param callbacks The instance of the CallbackHandler class.
     */
    public CallbackProxy(CallbackHandler callbacks) {
        // Rejecting null here means handleStatus never needs its own null check.
        if (callbacks == null) {
            throw new IllegalArgumentException("Argument must not be null");
        }

        mCallbacks = callbacks;
    }

    void handleStatus(int statusCode, String message) {
        mCallbacks.handleStatus(statusCode, message);
    }

    public abstract void handleResult(JSONArray result);
}
