/*
 * Receives device alive reports with their max-age seconds, and lost reports by udn.
 */
package ssdp;

public interface DeviceCache {
    public void onDeviceAlive(DeviceInfo2 device, int maxAge, String message);
    public void onDeviceLost(String udn, String message);
}
