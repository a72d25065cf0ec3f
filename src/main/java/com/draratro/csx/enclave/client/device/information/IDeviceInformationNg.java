/*
 * Declares device registration that returns an int code and passes the reply JSON back through the
 * first slot of result.
 */
package com.draratro.csx.enclave.client.device.information;

import com.draratro.csx.enclave.client.IClientApiNg;

import org.json.JSONObject;

public interface IDeviceInformationNg extends IClientApiNg {

  int registerDeviceInfo(JSONObject deviceInfo, JSONObject[] result);

}
