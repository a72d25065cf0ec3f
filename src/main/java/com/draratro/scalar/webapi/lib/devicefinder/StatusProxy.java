package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * Status proxy interface.
 */
interface StatusProxy {

    /**
     * Device is discovered on SSDP.
     * @param info Parsed {@link DeviceInfo} instance.
     * @param maxage Max-age facts.
     * @param message Original Packet data in UTF-8 String format.
     */
    void onDiscovered(DeviceInfo info, int maxage, String message);

    /**
     * Devices is lost on SSDP.
     * @param uuid UUID String.
     * @param message Original Packet data in UTF-8 String format.
     */
    void onLost(String uuid, String message);
}
