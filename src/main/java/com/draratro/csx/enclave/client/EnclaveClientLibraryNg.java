/*
 * Proxy and static factories for the Ng form of the native client library, mirroring
 * EnclaveClientLibrary. Lookups and creation return null for a 0 pointer and otherwise an
 * EnclaveWrapperNg that does not own its native memory. releaseWrapper, destroyWrapper and
 * deleteUnusedWrapper hand wrapper handling back to native code.
 */
package com.draratro.csx.enclave.client;

public class EnclaveClientLibraryNg {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  /**
   * This is the only constructor and it is private, so instances can only be created inside this
   * class.
   */
  private EnclaveClientLibraryNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(EnclaveClientLibraryNg obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  static {
    System.loadLibrary("enclave_wrapper_jni");
  }
  
  public static String getClientVersion() {
    return EnclaveClientLibraryInfo.VERSION;
  }

  /**
   * Frees the native object only if this object owns it, then zeroes the pointer so a second call
   * or finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EnclaveClientLibraryNgModuleJNI.delete_EnclaveClientLibraryNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public static void deleteUnusedWrapper() {
    EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_deleteUnusedWrapper();
  }

  public static IEnclaveWrapperNg getWrapper(String unique_name) {
    long cPtr = EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_getWrapper__SWIG_1(unique_name);
    return (cPtr == 0) ? null : new EnclaveWrapperNg(cPtr, false);
  }

  public static IEnclaveWrapperNg createWrapper(String unique_name) {
    long cPtr = EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_createWrapper(unique_name);
    return (cPtr == 0) ? null : new EnclaveWrapperNg(cPtr, false);
  }

  public static void releaseWrapper(IEnclaveWrapperNg wrapper) {
    // The cast requires an EnclaveWrapperNg or null; any other IEnclaveWrapperNg implementation
    // throws ClassCastException.
    long cPtr = EnclaveWrapperNg.getCPtr((EnclaveWrapperNg) wrapper);
    EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_releaseWrapper(cPtr, wrapper);
  }

  public static void destroyWrapper(IEnclaveWrapperNg wrapper) {
    long cPtr = EnclaveWrapperNg.getCPtr((EnclaveWrapperNg) wrapper);
    EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_destroyWrapper(cPtr, wrapper);
  }

  public static IEnclaveWrapperNg getWrapper() {
    long cPtr = EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_getWrapper__SWIG_0();
    return (cPtr == 0) ? null : new EnclaveWrapperNg(cPtr, false);
  }

}
