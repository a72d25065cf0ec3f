/*
 * Native-backed device information wrapper. registerDeviceInfo sends the device info to native
 * code as JSON text and gets the reply text back through a one-slot array, which it then parses.
 * Ownership and delete work like the other native wrappers.
 */
package com.draratro.csx.enclave.client.device.information;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInformationNg implements IDeviceInformationNg {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public DeviceInformationNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceInformationNg obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IDeviceInformationNgModuleJNI.delete_DeviceInformationNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int registerDeviceInfo(JSONObject deviceInfo, JSONObject[] result) {
    final String deviceInfoText;
    deviceInfoText = ((deviceInfo != null) ? deviceInfo.toString() : null);

    // One-slot holder the native side can fill with reply text; starting it at null shows whether
    // anything came back.
    final String[] resultText = new String[1];
    resultText[0] = null;

    int ret;
    try {
      ret = IDeviceInformationNgModuleJNI.DeviceInformationNg_registerDeviceInfo(swigCPtr, this, deviceInfoText, resultText);
    } finally {
      // result[0] stays untouched when no reply text was set, and unparseable text sets it to
      // null; result needs a slot whenever text comes back.
      if (resultText[0] != null) {
        try {
          result[0] = new JSONObject(resultText[0]);
        } catch (JSONException e) {
          result[0] = null;
        }
      }
    }
    return ret;
  }
}
