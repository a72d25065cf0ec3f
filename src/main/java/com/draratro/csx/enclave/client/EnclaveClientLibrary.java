/*
 * SWIG-style Java proxy for a native client library object, plus static factories that obtain
 * native enclave wrappers. Each factory or lookup calls an EnclaveClientLibraryModuleJNI method
 * and returns null when the pointer it gets back is 0. Otherwise it wraps the pointer in an
 * EnclaveWrapper built with cMemoryOwn false, so that Java object never frees it. Wrappers go back
 * to native code through releaseWrapper or destroyWrapper, which pass both the raw pointer and the
 * Java object. An instance owns its pointer only when made by the no-argument constructor or with
 * cMemoryOwn true.
 */
package com.draratro.csx.enclave.client;

import org.json.JSONObject;

public class EnclaveClientLibrary {
  /**
   * Native address; 0 means there is none or it was already deleted.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; it is cleared before freeing so the free happens at
   * most once.
   */
  protected boolean swigCMemOwn;
  
  public EnclaveClientLibrary(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(EnclaveClientLibrary obj) {
    // Null maps to 0, so native code receives a null pointer instead of Java throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  static {
    System.loadLibrary("enclave_wrapper_jni");
  }
  
  public static String getClientVersion() {
    return EnclaveClientLibraryInfo.VERSION;
  }
  
  /**
   * Synchronized so an explicit delete and finalize cannot both free the same pointer; afterwards
   * the pointer is zeroed whether or not this object owned it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EnclaveClientLibraryModuleJNI.delete_EnclaveClientLibrary(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public static IEnclaveWrapper createWrapper(JSONObject json, String err) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_createWrapper__SWIG_0(json, err);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }
  
  public static IEnclaveWrapper createWrapperByAppId(JSONObject json, String err) {
    // Unlike the other JSON overloads, this one passes the JSON serialized to a string and passes
    // null through as null.
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_createWrapperByAppId__SWIG_0(json!=null ? json.toString() : null, err);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }
  
  public static IEnclaveWrapper createWrapperByEntityId(JSONObject json, String err) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_createWrapperByEntityId__SWIG_0(json, err);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }
  
  public static IEnclaveWrapper getWrapper() {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_getWrapper();
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }

  public static IEnclaveWrapper createWrapper(String unique_name, String err) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_createWrapper(unique_name, err);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }
  
  public static IEnclaveWrapper createWrapperByEntityId(String entityId, String err) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_createWrapperByEntityId(entityId, err);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }
  
  public static IEnclaveWrapper getWrapper(String unique_name) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_getWrapper__SWIG_1(unique_name);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }

  public static IEnclaveWrapper createWrapperByAppId(String appid, String err) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_createWrapperByAppId__SWIG_1(appid, err);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }

  public static IEnclaveWrapper getWrapperByAppId(String appid) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_getWrapperByAppId(appid);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }
  
  public static IEnclaveWrapper getWrapperByEntityId(String entityId) {
    long cPtr = EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_getWrapperByEntityId__SWIG_1(entityId);
    return (cPtr == 0) ? null : new EnclaveWrapper(cPtr, false);
  }
  
  public static void releaseWrapper(IEnclaveWrapper wrapper) {
    // The cast means wrapper must be an EnclaveWrapper or null; any other IEnclaveWrapper
    // implementation throws ClassCastException.
    long cPtr = EnclaveWrapper.getCPtr((EnclaveWrapper) wrapper);
    EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_releaseWrapper(cPtr, wrapper);
  }
  
  public static void destroyWrapper(IEnclaveWrapper wrapper) {
    long cPtr = EnclaveWrapper.getCPtr((EnclaveWrapper) wrapper);
    EnclaveClientLibraryModuleJNI.EnclaveClientLibrary_destroyWrapper(cPtr, wrapper);
  }

  public EnclaveClientLibrary() {
    // Allocates a new native object and takes ownership of it, so delete or finalize will free it.
    this(EnclaveClientLibraryModuleJNI.new_EnclaveClientLibrary(), true);
  }

}
