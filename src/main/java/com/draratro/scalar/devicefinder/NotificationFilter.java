package com.draratro.scalar.devicefinder;

/**
 * Filter setting which specifies the method for filter incoming NOTIFY packets.
 * 
 */
public enum NotificationFilter {
    /** Disable detection lost of a device by NOTIFY packets. */
    DISABLED,
    /** UUID and location filter */
    UUID_AND_LOCATION,;
}
