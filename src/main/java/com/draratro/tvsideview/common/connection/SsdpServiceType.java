/*
 * Maps each SSDP search target this code works with to its URN string and back, using exact
 * whole-string comparison for the reverse lookup.
 */
package com.draratro.tvsideview.common.connection;

public enum SsdpServiceType {
    IRCC("urn:schemas-sony-com:service:IRCC:1"),
    SCALAR("urn:schemas-sony-com:service:ScalarWebAPI:1"),
    RenderingControl("urn:upnp-org:serviceId:RenderingControl:1"),
    ContentDirectory("urn:upnp-org:serviceId:ContentDirectory:1"),
    DIAL("urn:dial-multiscreen-org:service:dial:1"),
    MediaServer("urn:schemas-upnp-org:device:MediaServer:1"),
    MediaRenderer("urn:schemas-upnp-org:device:MediaRenderer:1"),
    ;

    private String mServiceUrn;

    private SsdpServiceType(String serviceUrn) {
        mServiceUrn = serviceUrn;
    }

    public String getUrn() {
        return mServiceUrn;
    }

    /**
     * Builds a new array in declaration order on each call, matching values().
     */
    public static SsdpServiceType[] getAll() {
        return new SsdpServiceType[] {
                IRCC,
                SCALAR,
                RenderingControl,
                ContentDirectory,
                DIAL,
                MediaServer,
                MediaRenderer
        };
    }

    /**
     * Throws IllegalArgumentException when no constant's URN equals urn, including when urn is
     * null, rather than returning null.
     */
    public static SsdpServiceType getByUrn(String urn) {
        for (SsdpServiceType e : SsdpServiceType.values()) {
            if (e.getUrn().equals(urn)) {
                return e;
            }
        }
        throw new IllegalArgumentException("undefined urn");
    }
}
