/*
 * Native entry points behind DeviceInformationNg: registration writes its reply text into result,
 * and delete frees the native object.
 */
package com.draratro.csx.enclave.client.device.information;

public class IDeviceInformationNgModuleJNI {
  public final static native int DeviceInformationNg_registerDeviceInfo(long cPtr, DeviceInformationNg self, String deviceInfo, String[] result);

  public final static native void delete_DeviceInformationNg(long cPtr);
}
