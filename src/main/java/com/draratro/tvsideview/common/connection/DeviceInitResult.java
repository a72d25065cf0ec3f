/*
 * Outcomes of bringing up a connection to a device, from SUCCESS through network, discovery,
 * authorisation and cancellation failures. allValues returns all nineteen in declaration order as
 * a new array on each call.
 */
package com.draratro.tvsideview.common.connection;

public enum DeviceInitResult {

    SUCCESS,
    WIFI_ERROR,
    NETWORK_ERROR,
    SSDP_ERROR,
    SSDP_ERROR_ILLEGAL_STATE,
    SSDP_ERROR_TRANSPORT_DISCONNECTED,
    REGSITRATION_LIMIT,
    SERVICE_UNAVAILABLE,
    SERVER_ERROR,
    GENERAL_ERROR,
    UNAUTHORIZED,
    CAN_TRY_WOL,
    NEEDS_PIN,
    AUTH_FAILED_DISPLAY_OFF,
    MAYBE_OFFLINE,
    TIMEOUT,
    CANCEL,
    PRE_AUTH_CHECK_ERROR,
    CANNOT_OUTDOOR;

    public static DeviceInitResult[] allValues() {
        return new DeviceInitResult[] {
                SUCCESS,
                WIFI_ERROR,
                NETWORK_ERROR,
                SSDP_ERROR,
                SSDP_ERROR_ILLEGAL_STATE,
                SSDP_ERROR_TRANSPORT_DISCONNECTED,
                REGSITRATION_LIMIT,
                SERVICE_UNAVAILABLE,
                SERVER_ERROR,
                GENERAL_ERROR,
                UNAUTHORIZED,
                CAN_TRY_WOL,
                NEEDS_PIN,
                AUTH_FAILED_DISPLAY_OFF,
                MAYBE_OFFLINE,
                TIMEOUT,
                CANCEL,
                PRE_AUTH_CHECK_ERROR,
                CANNOT_OUTDOOR };
        }

    /**
     * True only for the three SSDP errors; CAN_TRY_WOL itself, TIMEOUT and MAYBE_OFFLINE all
     * return false.
     */
    public boolean isCanWolRetryError() {
        return this == SSDP_ERROR || this == SSDP_ERROR_ILLEGAL_STATE || this == SSDP_ERROR_TRANSPORT_DISCONNECTED;
    }
}
