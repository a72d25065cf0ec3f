/*
 * Native lookup for ServiceInformation; the wrapper reads the JSON text from jarg3[0].
 */
package com.draratro.csx.enclave.client.service.information;

public class IServiceInformationModuleJNI {
  public final static native int ServiceInformation_getServiceInfo(long jarg1, ServiceInformation jarg1_, String jarg2, String[] jarg3);
  public final static native void delete_ServiceInformation(long jarg1);
}
