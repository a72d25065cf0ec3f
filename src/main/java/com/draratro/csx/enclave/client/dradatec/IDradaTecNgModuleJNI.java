/*
 * Native entry points for DradaTecNg: one runs a request on the object at cPtr and writes the
 * reply text to httpResponse[0], the other frees that object.
 */
package com.draratro.csx.enclave.client.dradatec;

public class IDradaTecNgModuleJNI {

    public final static native int DradaTecNg_execDradaTecAPI(long cPtr, DradaTecNg obj, String moduleName, String moduleVersion, String httpRequest, String[] httpResponse);

    public final static native void delete_DradaTecNg(long cPtr);

}
