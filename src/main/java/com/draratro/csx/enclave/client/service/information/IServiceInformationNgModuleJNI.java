/*
 * Native lookup for ServiceInformationNg; the wrapper parses the text left in jarg3[0] as JSON.
 */
package com.draratro.csx.enclave.client.service.information;

public class IServiceInformationNgModuleJNI {
  public final static native int ServiceInformationNg_getServiceInfo(long jarg1, ServiceInformationNg jarg1_, String jarg2, String[] jarg3);
  public final static native void delete_ServiceInformationNg(long jarg1);
}
