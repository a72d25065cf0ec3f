package com.draratro.mexi.webapi;

/**
 * Base of every callback of a web API request: a request that ends without a result reports its
 * status code and message here. Each callback interface adds its returnCb.
 */
public interface CallbackHandler {
    /**
     * Called when the request ends with an error or without a result.
     *
     * @param status the status code, see {@link Status}
     * @param message the message of the status
     */
    void handleStatus(int status, String message);
}
