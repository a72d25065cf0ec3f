/*
 * allValues returns the constants in declaration order as a new array, with the two success codes
 * first and GENERAL_ERROR last; the constants carry no data or behaviour.
 */
package com.draratro.tvsideview.common.connection;

/**
 * This enum consists codes which describe device registration result.
 *
 */
public enum DeviceRegResult {
    SUCCESS,

    SUCCESS_WOL_DISABLED,
    NEEDS_PIN,
    NEEDS_CONFIRMATION,
    AUTH_FAILED_DISPLAY_OFF,

    WIFI_ERROR,
    CANCELED_BY_USER,
    REGISTRATION_LIMIT,
    SERVICE_UNAVAILABLE,
    INCORRECT_PIN,
    FORBIDDEN,

    MAYBE_OFFLINE,
    GENERAL_ERROR;

    /**
     * Lists all thirteen values, in the same order as values().
     */
    public static DeviceRegResult[] allValues() {
        return new DeviceRegResult[] { SUCCESS, SUCCESS_WOL_DISABLED, NEEDS_PIN, NEEDS_CONFIRMATION, AUTH_FAILED_DISPLAY_OFF, WIFI_ERROR,
                CANCELED_BY_USER, REGISTRATION_LIMIT, SERVICE_UNAVAILABLE, INCORRECT_PIN, FORBIDDEN, MAYBE_OFFLINE, GENERAL_ERROR };
    }
}
