package com.draratro.scalar.webapi.client;

/**
 * An API whose request stays open and gives one notification per line of its response.
 */
public interface LongPolling {
    /**
     * Stops the request.
     */
    void cancel(int requestId);
}
