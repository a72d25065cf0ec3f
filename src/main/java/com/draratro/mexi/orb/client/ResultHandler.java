package com.draratro.mexi.orb.client;

import com.draratro.mexi.orb.client.common.StatusCallback;

import org.json.JSONArray;

/**
 * An adapter to report results to a status callback.
 */
public abstract class ResultHandler {

    public final StatusCallback handler;

    /**
     * A null callback is rejected here, so notifyStatus can call it without a check.
     */
    public ResultHandler(StatusCallback handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Argument must not be null");
        }
        this.handler = handler;
    }

    public abstract void onResult(final JSONArray results);

    /**
     * Notify the result to the callback with the method name.
     *
     * @param statusCode Status code
     * @param method ORB method name
     */
    public void notifyStatus(int statusCode, String method) {
        handler.handleStatus(statusCode, method);
    }

}
