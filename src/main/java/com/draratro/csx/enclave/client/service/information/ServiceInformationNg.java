/*
 * Wraps a native object, built on IClientApiNg, by its address, freeing it only when owned.
 * getServiceInfo receives JSON text through a one-element String array and turns it into a
 * JSONObject in the caller's array.
 */
package com.draratro.csx.enclave.client.service.information;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInformationNg implements IServiceInformationNg {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ServiceInformationNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServiceInformationNg obj) {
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
        IServiceInformationNgModuleJNI.delete_ServiceInformationNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public int getServiceInfo(String key, JSONObject[] data) {
    String[] json = new String[1];
    try {
      return IServiceInformationNgModuleJNI.ServiceInformationNg_getServiceInfo(swigCPtr, this, key, json);
    } finally {
      // data needs at least one element whenever text comes back; a null or empty array throws
      // here.
      if (json[0] != null) {
        try {
          // If parsing fails, data[0] is set to null and the status code is still returned. If no
          // text came back, data[0] is left untouched.
          data[0] = new JSONObject(json[0]);
        } catch (JSONException e) {
          data[0] = null;
        }
      }
    }
  }

}
