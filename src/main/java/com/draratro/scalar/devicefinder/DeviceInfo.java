package com.draratro.scalar.devicefinder;

/**
 * Device information.
 * 
 */
public class DeviceInfo {
    /**
     * Name of the network interface on which the device was found.
     */
    public final String interfaceName;

    /**
     * USN: Unique Service Name. Format: "uuid:<uuid>::<ST>"
     */
    public final String usn;

    /**
     * UUID of the device, including the "uuid:" prefix
     */
    public final String uuid;

    /**
     * Location URL of the device description
     */
    public final String location;

    /**
     * Server header that describes the server
     */
    public final String server;

    /**
     * Search Target: device or service which replied
     */
    public final String st;

    /**
     * Built from one received packet. Location and st are null for byebye packets, and
     * interfaceName is "SystemDefaultNIF" when the socket reports no interface.
     */
    protected DeviceInfo(String ifc, String usn, String uuid, String loc, String server, String st) {
        this.interfaceName = ifc;
        this.usn = usn;
        this.uuid = uuid;
        this.location = loc;
        this.server = server;
        this.st = st;
    }

}
