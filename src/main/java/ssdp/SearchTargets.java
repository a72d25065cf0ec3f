/*
 * String constants for SSDP search targets: ssdp:all, the standard UPnP media server and renderer
 * device types, and several service types, for SearchOptions.setSearchTargets.
 */
package ssdp;

public final class SearchTargets {
    public static final String ALL = "ssdp:all";
    public static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String IRCC_SERVICE = "urn:schemas-sony-com:service:IRCC:1";
    public static final String SCALAR_WEB_API = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String DIAL_SERVICE = "urn:dial-multiscreen-org:service:dial:1";
}
