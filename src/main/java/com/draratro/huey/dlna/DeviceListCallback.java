/*
 * Forwards device-list change reports unchanged to DmsCursor.notifyDeviceListChanged and passes
 * back its integer result. It keeps no state.
 */
package com.draratro.huey.dlna;

class DeviceListCallback {

	public DeviceListCallback() {
	}

	public int notifyDeviceListChanged(int list_count, String[] device_list, String[] device_list_uuids, String[] device_sub_names, int[] device_operation_state, int[] device_operation_error_code) {
		return DmsCursor.notifyDeviceListChanged(list_count, device_list, device_list_uuids, device_sub_names, device_operation_state, device_operation_error_code);
	}

}
