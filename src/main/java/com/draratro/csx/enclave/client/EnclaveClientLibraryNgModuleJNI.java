/*
 * Native methods behind EnclaveClientLibraryNg, implemented in enclave_wrapper_jni; pointers come
 * back as long with 0 meaning none, and release and destroy take both the raw pointer and the Java
 * proxy.
 */
package com.draratro.csx.enclave.client;

public class EnclaveClientLibraryNgModuleJNI {
  public final static native long EnclaveClientLibraryNg_getWrapper__SWIG_0();
  public final static native long EnclaveClientLibraryNg_getWrapper__SWIG_1(String jarg1);
  public final static native long EnclaveClientLibraryNg_createWrapper(String jarg1);
  public final static native void EnclaveClientLibraryNg_releaseWrapper(long jarg1, IEnclaveWrapperNg jarg2);
  public final static native void EnclaveClientLibraryNg_destroyWrapper(long jarg1, IEnclaveWrapperNg jarg2);
  public final static native void EnclaveClientLibraryNg_deleteUnusedWrapper();
  public final static native void delete_EnclaveClientLibraryNg(long jarg1);
}
