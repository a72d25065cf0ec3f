package com.draratro.csx.enclave.http;

/**
 * Tells an HTTP connection whether its request was cancelled.
 */
public interface IConnectionState {
    boolean isCancelled();
}
