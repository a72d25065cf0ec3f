/*
 * Callbacks for devices found or lost and for interface errors, each identified by string.
 */
package ssdp;

public interface DiscoveryListener {
    public void onDeviceFound(DeviceInfo2 diDeviceInfo);
    public void onDeviceLost(String id);
    public void onInterfaceError(String id);
}
