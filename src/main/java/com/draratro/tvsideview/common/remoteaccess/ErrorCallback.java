package com.draratro.tvsideview.common.remoteaccess;

/**
 * Used to propagate error events.
 */
public interface ErrorCallback {

    /**
     * Called when the remote access service encounters an error.
     *
     * @param error Detailed error code
     */
    void onError2(RAError error);

}
