/*
 * Wraps a native service-information object by its address and frees it only if this wrapper owns
 * it. Each lookup gets JSON text from native code through a one-element array and parses it into
 * the caller's array.
 */
package com.draratro.csx.enclave.client.service.information;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInformation implements IServiceInformation {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ServiceInformation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServiceInformation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IServiceInformationModuleJNI.delete_ServiceInformation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public int getServiceInfo(String key, JSONObject[] data) {
    String[] json = new String[1];
    try {
      return IServiceInformationModuleJNI.ServiceInformation_getServiceInfo(swigCPtr, this, key, json);
    } finally {
      if (json[0] != null) {
        try {
          data[0] = new JSONObject(json[0]);
        } catch (JSONException e) {
          // Text that cannot be parsed leaves data[0] null instead of throwing. If no text
          // arrives, data[0] keeps the caller's value.
          data[0] = null;
        }
      }
    }
  }

}
