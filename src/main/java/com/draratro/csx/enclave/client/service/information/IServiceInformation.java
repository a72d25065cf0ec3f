/*
 * Looks up service information by key and returns it as a JSONObject.
 */
package com.draratro.csx.enclave.client.service.information;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONObject;

public interface IServiceInformation extends IClientApi {
    int getServiceInfo(String key, JSONObject[] data);
}
