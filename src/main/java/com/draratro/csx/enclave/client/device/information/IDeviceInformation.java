/*
 * Declares a device information API with user id lookup, device registration and status update,
 * each returning an int code; userId is an output array.
 */
package com.draratro.csx.enclave.client.device.information;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONObject;

public interface IDeviceInformation extends IClientApi {

  int getUserId(JSONObject request, String[] userId);

  int registerDeviceInfo(JSONObject deviceInfo);

  int updateDeviceStatus(JSONObject deviceStatus);

}
