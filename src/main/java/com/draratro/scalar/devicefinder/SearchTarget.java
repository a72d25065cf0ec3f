package com.draratro.scalar.devicefinder;

/**
 * Search Target constants.
 * 
 */
public class SearchTarget {

    private SearchTarget() {
    }

    /** ST for ALL */
    public static final String ALL = "ssdp:all";

    /** ST for UPnP MediaServer */
    public static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";

    /** ST for UPnP MediaRenderer */
    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /** ST for ScalarWebAPI service */
    public static final String SCALAR = "urn:schemas-sony-com:service:ScalarWebAPI:1";

    public static final String IRCC = "urn:schemas-sony-com:service:IRCC:1";

    public static final String DIAL = "urn:dial-multiscreen-org:service:dial:1";

}
