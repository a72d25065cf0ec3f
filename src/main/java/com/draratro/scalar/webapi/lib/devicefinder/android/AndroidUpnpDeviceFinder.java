/*
 * Wraps the finder made by UpnpDeviceFinderFactory and passes each call straight to it, adding
 * Wi-Fi multicast lock handling around those calls. The constructor installs the Logcat logger,
 * acquires the lock and only then creates the inner finder. release() frees the lock before
 * releasing the inner finder, and search() takes the lock again whenever it is no longer held.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.draratro.scalar.webapi.lib.devicefinder.DFLogger;
import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;
import com.draratro.scalar.webapi.lib.devicefinder.EventEmitter;
import com.draratro.scalar.webapi.lib.devicefinder.Properties;
import com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinder;
import com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinderFactory;

import java.util.Map;

/**
 * {@link UpnpDeviceFinder} implementation class to support Android devices.
 */
class AndroidUpnpDeviceFinder implements UpnpDeviceFinder {
    private static final String MC_LOCK_TAG = "upnp-device-finder";

    private final UpnpDeviceFinder mFinder;
    private WifiManager.MulticastLock mMulticastLock;

    AndroidUpnpDeviceFinder(Context context, EventEmitter emitter) {
        DFLogger.setLogger(new DFLogcat());

        // Acquire a multicast lock so that multicast packets are received over Wi-Fi.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifiManager.createMulticastLock(MC_LOCK_TAG);
        // With reference counting on, every acquire() needs a matching release(); the isHeld()
        // checks in release() and search() keep this class at one outstanding acquire at most.
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();

        mFinder = UpnpDeviceFinderFactory.createNew(emitter);
    }

    @Override
    public void release() {
        // Releasing a lock that is not held makes Android throw, so a second release() call skips
        // the lock and only reaches the inner finder.
        if (mMulticastLock != null && mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
        mFinder.release();
    }

    @Override
    public void clearCache() {
        mFinder.clearCache();
    }

    @Override
    public void search() {
        if (mMulticastLock != null && !mMulticastLock.isHeld()) {
            mMulticastLock.acquire();
        }
        mFinder.search();
    }

    @Override
    public Properties getProperties() {
        return mFinder.getProperties();
    }

    @Override
    public void reset() {
        mFinder.reset();
    }

    @Override
    public void setProperties(Properties properties) {
        mFinder.setProperties(properties);
    }

    @Override
    public Map<String, DeviceInfo> getOnlineDevices() {
        return mFinder.getOnlineDevices();
    }

    @Override
    public void discard(String uuid) {
        mFinder.discard(uuid);
    }
}
