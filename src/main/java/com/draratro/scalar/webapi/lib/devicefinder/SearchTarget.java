package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * ST values for setSearchTargets; ALL must stand alone or isValid fails.
 */
public final class SearchTarget {
	/** When searching all devices */
	public static final String ALL = "ssdp:all";
	/** When searching Scalar Web API Server (ScalarWebAPI) devices */
	public static final String SCALAR = "urn:schemas-sony-com:service:ScalarWebAPI:1";
	/** When searching DIAL devices */
	public static final String DIAL = "urn:dial-multiscreen-org:service:dial:1";
	/** When searching IRCC devices */
	public static final String IRCC = "urn:schemas-sony-com:service:IRCC:1";
	/** When searching UPnP media renderers */
	public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	/** When searching UPnP media servers */
	public static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";

	private SearchTarget() {}
}
