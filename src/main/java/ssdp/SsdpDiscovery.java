package ssdp;

import java.util.HashMap;
import java.util.Map;

/**
 * Search for devices with SSDP
 */
public class SsdpDiscovery implements DeviceFinder {

    public final static String TAG = "l";

    /**
     * SSDP MX value: the longest time, in seconds, a device may wait before answering a search.
     */
    public final static int MX = 2;
    /**
     * Standard IPv4 multicast group for SSDP.
     */
    public final static String MULTICAST_ADDRESS = "239.255.255.250";
    public final static int PORT = 1900;// SSDP must be port 1900
    public final static String DEFAULT_NIF = "SystemDefaultNIF";

    public final SsdpSearcher engine;
    public final ExpiringDeviceCache cache;

    /**
     * @param listener
     *            receives all notifications of synchronous or asynchronous results.
     */
    public SsdpDiscovery(DiscoveryListener listener) {
        // Both the cache and the search engine report to this listener, so it is required.
        if(listener == null) {
            throw new IllegalArgumentException("null input is not allowed.");
        }

        cache = new ExpiringDeviceCache(listener);
        engine = new SsdpSearcher(cache, listener);
        // Applied only after cache and engine both exist, because setProperties pushes the options
        // to each.
        setProperties(new SearchOptions(this));
    }

    /**
     * Start search now.
     */
    @Override
    public void start() {
        SsdpLogger.debug(TAG, "Requested to search");
        cache.startExecutor();
        engine.search();
    }

    /**
     * @return As many devices as could extract it from cache.
     */
    @Override
    public Map<String, DeviceInfo2> getDevices() {
        // This is a copy, so changing it leaves the cache untouched, and it does not pick up
        // devices found later.
        return new HashMap<String, DeviceInfo2>(cache.devices);
    }

    /**
     * Discards a specific device from cache.
     *
     * @param address
     *            the key of the device to discard.
     */
    @Override
    public void removeDevice(String address) {
        if(address == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        SsdpLogger.info(TAG, "Discard " + address + " from cache.");
        // An address that is not cached is ignored.
        cache.devices.remove(address);
    }

    /**
     * Clears cache.
     */
    @Override
    public void clearCache() {
        SsdpLogger.debug(TAG, "Clear cache");
        cache.clear();
    }

    /**
     * @see ssdp.DeviceFinder#setProperties(ssdp.SearchOptions)
     */
    @Override
    public void setProperties(SearchOptions properties) {
        // Checked before either part is updated, so rejected options never leave cache and engine
        // with different settings.
        if(properties == null || !properties.isValid()) {
            throw new IllegalArgumentException("Some of properties are unacceptable.");
        }
        SsdpLogger.debug(TAG, "Set properties: " + properties.toString());
        cache.applyProperties(properties);
        engine.applyProperties(properties);
    }

    /**
     * @see ssdp.DeviceFinder#getProperties()
     */
    @Override
    public SearchOptions getProperties() {
        return new SearchOptions(this);
    }

    /**
     * Stops searching and clears the cache.
     */
    @Override
    public void release() {
        SsdpLogger.debug(TAG, "Release all");
        // Unlike reset, no new search is started.
        engine.stop();
        cache.clear();
    }

    /**
     * @see ssdp.DeviceFinder#reset()
     */
    @Override
    public void reset() {
        SsdpLogger.debug(TAG, "Reset state");
        // Old devices are dropped before the new search begins.
        cache.clear();
        engine.restartSearch();
    }
}
