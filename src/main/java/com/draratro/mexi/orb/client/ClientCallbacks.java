package com.draratro.mexi.orb.client;

/**
 * The callbacks a client request reports to.
 */
public final class ClientCallbacks {

    private ClientCallbacks() {
    }

    /**
     * Receives the status of a request that did not give a result: the status code and a message.
     */
    public interface StatusCallback {
        void handleStatus(int status, String message);
    }
}
