package com.draratro.tvsideview.common.csx.calutil;

/**
 * Declaration order fixes ordinal() and compareTo(); reordering the constants changes both.
 */
public enum CUState {
    // CU is on the way of releasing
    RELEASING,
    // CU has already been released,
    RELEASED,
    // CU is on the way of initializing,
    INITIALIZING,
    // CU is ready to communicate with servers
    READY,
}
