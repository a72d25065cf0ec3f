/*
 * Declares a device finder that is configured with SearchOptions, started and released, and that
 * exposes or prunes found devices by udn.
 */
package ssdp;

import java.util.Map;

public interface DeviceFinder {
    public void reset();
    public void setProperties(SearchOptions searchOptions);
    public SearchOptions getProperties();
    public void start();
    public void release();
    public Map<String, DeviceInfo2> getDevices();
    public void removeDevice(String udn);
    public void clearCache();
}
