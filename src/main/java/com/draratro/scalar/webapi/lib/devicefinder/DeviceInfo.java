package com.draratro.scalar.webapi.lib.devicefinder;

import java.util.List;
import java.util.Map;

/**
 * Container class for retrieving data from found device.
 */
public class DeviceInfo {
	/** The name of network interface that discovers the device */
	public final String interfaceName;
	/** USN */
	public final String usn;
	/** UUID */
	public final String uuid;
	/** Location */
	public final String location;
	/** Server */
	public final String server;
	/** ST */
	public final String st;
	/**
	 * Raw SSDP message the other fields came from; getHeaderFields parses it on demand.
	 */
	public final String messageBody;

	protected DeviceInfo(String interfaceName, String usn, String uuid, String location, String server, String st,
			String messageBody) {
		this.interfaceName = interfaceName;
		this.usn = usn;
		this.uuid = uuid;
		this.location = location;
		this.server = server;
		this.st = st;
		this.messageBody = messageBody;
	}

	
	/**
	 * Get the header of the origin SSDP message.
	 * @return Map with a set array of Header Fields for each key. Each property names are converted to the lower case.
	 */
	public final Map<String, List<String>> getHeaderFields() {
		// Parsed again on every call, so each call builds a new map; null when messageBody is
		// null.
		return MessageProcessor.parseMessageHeaderFields(this.messageBody);
	}
}
