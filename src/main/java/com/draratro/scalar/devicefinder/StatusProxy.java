package com.draratro.scalar.devicefinder;

/**
 * Proxy interface that works for the results of SSDP communication.  
 *
 */
interface StatusProxy {

    /**
     * maxAge is in seconds. In StatusManager the reason for onLost may be null and is only logged.
     */
    public void onDiscovered(DeviceInfo info, int maxAge, String nif);

    public void onLost(String uuid, String reason);
}
