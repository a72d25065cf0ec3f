/*
 * Declares a fixed set of error statuses as plain enum constants, with no fields or methods.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum GcmErrorStatus {
    HTTP_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR, 
    /**
     * Ordinals follow declaration order, so inserting constants earlier shifts the ordinal of
     * every later one.
     */
    GCM_INTERNAL_SERVER_ERROR,
    GCM_UNAVAILABLE_ERROR,
    GCM_UNKNOWN_ERROR, 
    GCM_MISSING_REGISTRATION_ERROR,
    GCM_INVALID_REGISTRATION_ERROR, 
    GCM_NOT_REGISTERED_ERROR
}
