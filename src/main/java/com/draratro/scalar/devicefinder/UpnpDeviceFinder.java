package com.draratro.scalar.devicefinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The class finds UPnP device in the neighbor network.<br>
 * The class have cache system, so you can use a UDN by <code>getOnlineDevices()</code> as long as it uses 'max-age'.
 * When you want to remove a UDN from cache, please use <code>discard(uuid)</code>
 * 
 */
public class UpnpDeviceFinder {

    private static final String  TAG                 = UpnpDeviceFinder.class.getSimpleName();

    /**
     * MX is the SSDP maximum response wait, in seconds.
     */
    public static final int      DEFAULT_MX          = 2;

    static final String          SYSTEM_DEFAULT_NIF  = "SystemDefaultNIF";
    /**
     * Standard SSDP multicast group and port.
     */
    static final String          SSDP_MC_ADDRESS     = "239.255.255.250";
    static final int             SSDP_PORT           = 1900;

    // Device status cache and SSDP I/O
    final StatusManager          mStatusManager;
    final SsdpIO                 mSsdpIO;

    /**
     * Create instance of <code>UpnpDeviceFinder</code>.
     * 
     * @param emitter - Event emitter of SSDP.
     * @param executor - Delayed executor that manage the cache of SSDP.
     */
    public UpnpDeviceFinder(EventEmitter emitter, DelayedExecutor executor) {
        mStatusManager = new StatusManager(executor, emitter);
        // StatusManager is created first because SsdpIO reports discoveries and losses into it.
        mSsdpIO = new SsdpIO(mStatusManager, emitter);

        // Both members must be assigned before this call, since setProperties configures each of
        // them.
        setProperties(new Properties(this));
    }

    /**
     * Release all internal instances and clear cache.
     */
    public void release() {
        DFLogger.d(TAG, "Release all");
        // Stopping SSDP I/O before clearing keeps late responses from refilling the cleared cache.
        mSsdpIO.dispose();
        mStatusManager.clear();
    }

    /**
     * Clear the cache.
     */
    public void clearCache() {
        DFLogger.d(TAG, "Clear cache");
        mStatusManager.clear();

    }

    /**
     * Search devices in neighbor network.
     */
    public void search() {
        DFLogger.d(TAG, "Requested to search");
        mSsdpIO.sendForAll();
    }

    /**
     * Get properties of device detection.
     * 
     * @return Properties
     */
    public Properties getProperties() {
        return new Properties(this);
    }

    /**
     * Clear the cache and reset network interfaces.
     */
    public void reset() {
        DFLogger.d(TAG, "Reset state");
        mStatusManager.clear();
        mSsdpIO.resetNwInterfaces();
    }

    /**
     * Set properties of device detection.
     * 
     * @param properties - Properties.
     */
    public void setProperties(Properties properties) {
        // Validation comes before either component is touched, so a rejected set leaves current
        // settings and cache unchanged.
        if (!properties.isValid()) {
            throw new IllegalArgumentException("Some of properties are unacceptable.");
        }
        DFLogger.d(TAG, "Set properties: " + properties.toString());
        // This also clears the cache.
        mStatusManager.setProperties(properties);
        mSsdpIO.setProperties(properties);
    }

    /**
     * Get the map of online devices. Key is UDN.
     * 
     * @return The map of online devices.
     */
    public Map<String, DeviceInfo> getOnlineDevices() {
        // Returns a copy, so later cache changes are not reflected and edits to the result do not
        // affect the cache.
        return new HashMap<String, DeviceInfo>(mStatusManager.mOnlineUuids);
    }

    /**
     * Discard a device from cache by uuid.
     * 
     * @param uuid - The device to discard.
     */
    public void discard(String uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        DFLogger.i(TAG, "Discard " + uuid + " from cache.");
        // Removes only the map entry: no lost event is emitted, and a pending expiry timer later
        // finds the uuid absent and does nothing.
        mStatusManager.mOnlineUuids.remove(uuid);
    }
}
