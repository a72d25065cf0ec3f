package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * Notification Listener interface for UpnpDeviceFinder events.
 * @see #onDiscovered(DeviceInfo)
 * @see #onFailedToSend(String)
 * @see #onLost(String)
 */
public interface EventEmitter {

	/**
	 * This method is invoked by the UpnpDeviceFinder when the device is discovered.
	 * @param info the information of the discovered device
	 */
	void onDiscovered(DeviceInfo info);

	/**
	 * This method is invoked by the UpnpDeviceFinder when unable to send the SSDP sending packet due to some errors. 
	 * @param errorMessage a message describing the error cause
	 */
	void onFailedToSend(String errorMessage);

	/**
	 *  This method is invoked by the UpnpDeviceFinder when the device is lost.
	 * @param uuid the UUID of the lost device
	 */
	void onLost(String uuid);
}
