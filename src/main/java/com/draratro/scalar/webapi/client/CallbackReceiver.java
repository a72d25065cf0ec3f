package com.draratro.scalar.webapi.client;

/**
 * The thread that the listeners of requests are called on.
 */
public enum CallbackReceiver {
    /** The main (UI) thread. */
    UI,
    /** The worker thread that made the request. */
    WORKER
}
