package app.upnp;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Map;

import ssdp.DeviceFinder;
import ssdp.DeviceInfo2;
import ssdp.DiscoveryListener;
import ssdp.SearchOptions;
import ssdp.SsdpDiscoveryFactory;
import ssdp.SsdpLogger;

/**
 * {@code DeviceFinder} that holds a Wi-Fi multicast lock and delegates to the SSDP finder.
 */
public class UpnpDeviceFinder implements DeviceFinder {
    public static final String LOCK_TAG = "upnp-device-finder";
    public final DeviceFinder delegate;
    public WifiManager.MulticastLock multicastLock;

    public UpnpDeviceFinder(Context context, DiscoveryListener listener) {
        // Static call, so it silences SSDP logging for every finder, not just this one.
        SsdpLogger.setLogger(new NullLogger());

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Android drops Wi-Fi multicast packets unless a multicast lock is held. The lock is held
        // from here until release(), and again from a later start().
        multicastLock = wifiManager.createMulticastLock(LOCK_TAG);
        // Reference counted: each acquire needs one release. The single acquire here is matched in
        // release().
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        delegate = SsdpDiscoveryFactory.create(listener);
    }

    @Override
    public void start() {
        synchronized (this) {
            if (multicastLock != null && !multicastLock.isHeld()) {
                multicastLock.acquire();
            }
        }
        delegate.start();
    }

    @Override
    public Map<String, DeviceInfo2> getDevices() {
        return delegate.getDevices();
    }

    @Override
    public void removeDevice(String uuid) {
        delegate.removeDevice(uuid);
    }

    /**
     * Clear cached devices.
     */
    @Override
    public void clearCache() {
        delegate.clearCache();
    }

    @Override
    public void setProperties(SearchOptions options) {
        delegate.setProperties(options);
    }

    @Override
    public SearchOptions getProperties() {
        return delegate.getProperties();
    }

    /**
     * Release all resources in this finder.
     */
    @Override
    public synchronized void release() {
        // The isHeld check makes a second release() skip the lock, because releasing a counted
        // lock too often throws. Synchronized: the detection's stop (main thread) and its reset
        // (the Wi-Fi interface thread, on no interface) may release the same finder at once.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }

        delegate.release();
    }

    @Override
    public void reset() {
        delegate.reset();
    }
}
