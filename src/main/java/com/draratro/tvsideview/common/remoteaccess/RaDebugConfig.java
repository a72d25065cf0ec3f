package com.draratro.tvsideview.common.remoteaccess;

/**
 * Build switch of the remote-access layer: off in this (release) build, so unexpected responses
 * are reported as UnexpectedResponseException rather than thrown as IllegalResponseException.
 */
public final class RaDebugConfig {

    public static final boolean ENABLED = false;

    private RaDebugConfig() {
    }
}
