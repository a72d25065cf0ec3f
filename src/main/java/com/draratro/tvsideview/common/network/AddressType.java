package com.draratro.tvsideview.common.network;

/**
 * IPv4アドレス種別
 *
 */
public enum AddressType {

    /** その他のIPv4アドレス */
    OTHERS,

    /** private IPv4アドレス */
    PRIVATE,

    /** loopback IPv4アドレス */
    LOOPBACK,

    /** link-local IPv4アドレス */
    LINK_LOCAL,

    /** multicast IPv4アドレス */
    MULTICAST,

    /** INADDR_ANY */
    ANY,

    /** broadcast IPv4アドレス */
    BROADCAST;

    /**
     * Returns a new array on each call, in declaration order, so callers may change it.
     */
    public static AddressType[] all() {
        return new AddressType[] {
            OTHERS,
            PRIVATE,
            LOOPBACK,
            LINK_LOCAL,
            MULTICAST,
            ANY,
            BROADCAST
        };
    }
}
