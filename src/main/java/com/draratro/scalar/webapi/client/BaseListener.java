package com.draratro.scalar.webapi.client;

/**
 * Base of the listeners of API calls: a call that fails reports its error code here. Each API
 * adds the method that receives its result.
 */
public interface BaseListener {
    /**
     * Called when the call fails.
     *
     * @param errorCode the error code of the device (positive), the HTTP status, or a local code
     *            (negative: -1 unknown, -3 timeout, -6 service not supported)
     */
    void onFailure(int errorCode);
}
