package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

/**
 * Useful constants for switching debug vs release mode.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
}
