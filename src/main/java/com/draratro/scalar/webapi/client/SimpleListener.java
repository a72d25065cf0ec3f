package com.draratro.scalar.webapi.client;

/**
 * Listener of a call that gives no result.
 */
public interface SimpleListener extends BaseListener {
    void onCompleted();
}
