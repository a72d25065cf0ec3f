/*
 * Native method table for the client library classes, implemented in enclave_wrapper_jni. Methods
 * that return long hand back raw native pointers, and the callers treat 0 as failure; the new_ and
 * delete_ methods allocate and free native objects. Methods that act on a wrapper take its pointer
 * as jarg1 and its Java proxy as jarg2. The library must already be loaded, which the static
 * initializers of EnclaveClientLibrary and EnclaveClientLibraryNg do.
 */
package com.draratro.csx.enclave.client;

import org.json.JSONObject;

public class EnclaveClientLibraryModuleJNI {
  public final static native long new_IClientApi();
  public final static native void delete_IClientApi(long jarg1);
  /**
   * The __SWIG_0 and __SWIG_1 suffixes tell overloads of one native name apart;
   * EnclaveClientLibrary routes its JSON-argument factories to __SWIG_0 and its string-argument
   * ones to __SWIG_1 or to the unsuffixed names.
   */
  public final static native long EnclaveClientLibrary_createWrapperByEntityId__SWIG_0(JSONObject jarg1, String jarg2);
  public final static native long EnclaveClientLibrary_createWrapperByAppId__SWIG_0(String jarg1, String jarg2);
  public final static native long EnclaveClientLibrary_createWrapper__SWIG_0(JSONObject jarg1, String jarg2);
  public final static native long EnclaveClientLibrary_getWrapper();
  public final static native long EnclaveClientLibrary_createWrapperByEntityId(String jarg1, String jarg2);
  public final static native long EnclaveClientLibrary_createWrapper(String jarg1, String jarg2);
  public final static native long EnclaveClientLibrary_createWrapperByAppId__SWIG_1(String jarg1, String jarg2);
  public final static native long EnclaveClientLibrary_getWrapperByAppId(String jarg1);
  public final static native long EnclaveClientLibrary_getWrapperByEntityId__SWIG_1(String jarg1);
  public final static native long EnclaveClientLibrary_getWrapper__SWIG_1(String jarg1);
  public final static native void EnclaveClientLibrary_releaseWrapper(long jarg1, IEnclaveWrapper jarg2);
  public final static native void EnclaveClientLibrary_destroyWrapper(long jarg1, IEnclaveWrapper jarg2);
  public final static native long new_EnclaveError();
  public final static native void delete_EnclaveError(long jarg1);
  public final static native void delete_IEnclaveWrapper(long jarg1);
  /**
   * These eight getters read int constants defined on the native side, so their values are never
   * copied into Java.
   */
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_USER_AUTHENTIFICATION_get();
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_ENTITY_MATCHING_get();
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_RESOURCE_SAVING_get();
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_DISTRIBUTION_LOADER_get();
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_NOTICE_MESSAGE_get();
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_ENTITY_LIST_get();
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_ACCOUNT_INFORMATION_get();
  public final static native int IEnclaveWrapper_ENCLAVE_WRAPPER_IID_ENTITY_INTERACTION_get();
  /**
   * These return native pointers for the Ng form of a wrapper, given the wrapper's own pointer and
   * proxy.
   */
  public final static native long IEnclaveWrapper_exchangeWrapperNg(long jarg1, IEnclaveWrapper jarg2);
  public final static native long EnclaveWrapper_getEnclaveWrapperNg(long jarg1, EnclaveWrapper jarg2);
  public final static native int IEnclaveWrapper_execComponentByJsonString(long jarg1, IEnclaveWrapper jarg2, String jarg3, String jarg4, String[] jarg5);
  public final static native int IEnclaveWrapper_setApiKey(long jarg1, IEnclaveWrapper jarg2, String jarg3);
  public final static native int IEnclaveWrapper_registerApplication(long jarg1, IEnclaveWrapper jarg2);
  public final static native String IEnclaveWrapper_getEnclaveVersion(long jarg1, IEnclaveWrapper jarg2);
  public final static native long IEnclaveWrapper_getApi(long jarg1, IEnclaveWrapper jarg2, int jarg3);
  public final static native boolean IEnclaveWrapper_isInit(long jarg1, IEnclaveWrapper jarg2);
  public final static native int IEnclaveWrapper_exit(long jarg1, IEnclaveWrapper jarg2);
  public final static native String IEnclaveWrapper_getEnclaveName(long jarg1, IEnclaveWrapper jarg2);
  /**
   * The third argument of init is typed Object, so the Java compiler does not limit what is
   * passed.
   */
  public final static native int IEnclaveWrapper_init(long jarg1, IEnclaveWrapper jarg2, Object jarg3);
  /**
   * The allocate and free pair used by the owning constructor of EnclaveClientLibrary and by its
   * delete.
   */
  public final static native long new_EnclaveClientLibrary();
  public final static native void delete_EnclaveClientLibrary(long jarg1);
}
