package com.draratro.scalar.webapi.lib.devicefinder;

import java.util.Map;

/**
 * This interface provides required functions to use SSDP.
 */
public interface UpnpDeviceFinder {

    /**
     * Clean up all threads and socket processes.
     * Also reset all known device information.
     * To use this object again, {@link #search()} and {@link #setProperties(Properties)} must be called.
     */
    void release();

    /**
     * Clear cache about discovered devices.
     */
    void clearCache();

    /**
     * Requests to send M-SERACH packet.
     * Note: before calling search/sendMSearch method, {@link #setProperties(Properties)} must be called.
     */
    void search();

    /**
     * Gets device that can be connected by the specified information.
     *
     * @return UUID and {@link DeviceInfo} pair map.
     */
    Map<String, DeviceInfo> getOnlineDevices();

    /**
     * Discard received device info.
     * Target device can be found again by search process.
     *
     * @param uuid Target UUID to discard.
     */
    void discard(String uuid);

    /**
     * Gets property set object.
     * @return Current property set object; not null.
     */
    Properties getProperties();

    /**
     * Set properties.
     * Note: This must be called once before {@link #search()} is called.
     *
     * @param prop Property set object.
     */
    void setProperties(Properties prop);

    /**
     * Reset network interfaces (internal sockets).
     * Once this operation is called, no network packet can be send/received for a while.
     * To resume, use {@link #search()}.
     * Note: On-memory cache will be cleared.
     */
    void reset();
}
