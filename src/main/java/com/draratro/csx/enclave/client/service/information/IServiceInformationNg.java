/*
 * Does the same key-based service information lookup as IServiceInformation, built on
 * IClientApiNg.
 */
package com.draratro.csx.enclave.client.service.information;

import com.draratro.csx.enclave.client.IClientApiNg;

import org.json.JSONObject;

public interface IServiceInformationNg extends IClientApiNg {
  int getServiceInfo(String key, JSONObject[] data);
}
