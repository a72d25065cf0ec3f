/*
 * Puts the public finder interface over two collaborators: StatusManager keeps the
 * discovered-device cache and its expiry timers, while SsdpIO owns the sockets and reports parsed
 * packets to the manager. The constructor builds the manager first because SsdpIO takes it as its
 * status target. Property changes go to the manager before SsdpIO, so the cache is cleared before
 * the sockets are recreated.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides UPnP DeviceFinder implementation.
 */
class UpnpDeviceFinderCore implements UpnpDeviceFinder {

    private static final String TAG = UpnpDeviceFinderCore.class.getSimpleName();

    static final String SYSTEM_DEFAULT_NIF  = "SystemDefaultNIF";
    static final int DEFAULT_MX             = 2;
    static final String SSDP_MC_ADDRESS     = "239.255.255.250";
    static final int SSDP_PORT              = 1900;

    /** {@link StatusManager} instance. */
    final StatusManager mStatusManager;
    /** {@link SsdpIO} instance. */
    final SsdpIO mSsdpIO;


    /**
     * Constructor.
     * @param ee {@link EventEmitter} instance. not null.
     */
    UpnpDeviceFinderCore(EventEmitter ee) {

        if (ee == null) {
            throw new IllegalArgumentException("null input is not allowed.");
        }

        mStatusManager = new StatusManager(ee);
        mSsdpIO = new SsdpIO(mStatusManager, ee);

        // Applying properties here already opens sockets and receive threads, but received packets
        // are only analyzed after search() sets the search flag.
        setProperties(new Properties(this));
    }


    /** {@inheritDoc} */
    @Override
    public void release() {
        DFLogger.d(TAG, "Release all");

        mSsdpIO.dispose();
        mStatusManager.clear();
    }


    /** {@inheritDoc} */
    @Override
    public void clearCache() {
        DFLogger.d(TAG, "Clear cache");

        mStatusManager.clear();
    }


    /** {@inheritDoc} */
    @Override
    public void search() {
        DFLogger.d(TAG, "Requested to search");

        // The expiry executor must exist before responses arrive; otherwise no cache cleaner is
        // scheduled and entries never expire.
        mStatusManager.initIfRequired();
        mSsdpIO.sendForAll();
    }


    /** {@inheritDoc} */
    @Override
    public Properties getProperties() {
        return new Properties(this);
    }


    /** {@inheritDoc} */
    @Override
    public void setProperties(Properties prop) {
        if (prop == null || prop.isValid() == false) {
            throw new IllegalArgumentException("Some of properties are unacceptable.");
        }

        DFLogger.d(TAG, "Set properties: " + prop.toString());

        mStatusManager.setProperties(prop);
        mSsdpIO.setProperties(prop);
    }


    @Override
    public void reset() {
        DFLogger.d(TAG, "Reset state");

        mStatusManager.clear();
        // Reuses the current search-socket interface names, or the system default when there are
        // none.
        mSsdpIO.resetNwInterfaces();
    }


    /** {@inheritDoc} */
    @Override
    public Map<String, DeviceInfo> getOnlineDevices() {
        // Copy, so later discoveries or losses do not change the caller's map.
        return new HashMap<String, DeviceInfo>(mStatusManager.mOnlineUuids);
    }


    /** {@inheritDoc} */
    @Override
    public void discard(String uuid) {

        if (uuid == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }

        DFLogger.i(TAG, "Discard " + uuid + " from cache.");
        // Any pending cache cleaner still runs but returns early because the map no longer holds
        // that entry, so no lost event is emitted; the next alive packet counts as a new
        // discovery.
        mStatusManager.mOnlineUuids.remove(uuid);
    }

}
