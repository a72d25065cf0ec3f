package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * SSDP NOTIFY packet filtering
 */
public enum NotificationFilter {
    /**
     * does not filter NOTIFY packets
     */
    DISABLED,
    /**
     * filters NOTIFY packets by UUID and location
     */
    UUID_AND_LOCATION
}
