/*
 * Declares native entry points for an enclave error object and its result codes. new_EnclaveError
 * yields a long handle, delete_EnclaveError takes a long, and each int getter reads one result
 * code from native code. The values are known only at runtime, and every call needs the native
 * library loaded first.
 */
package com.draratro.csx.enclave.component;

public class EnclaveErrorModuleJNI {
  public final static native long new_EnclaveError();
  public final static native void delete_EnclaveError(long jarg1);
  public final static native int EnclaveError_RESULT_OK_get();
  public final static native int EnclaveError_RESULT_OK_WITH_WARNING_get();
  public final static native int EnclaveError_RESULT_NG_get();
  public final static native int EnclaveError_RESULT_ERR_STATE_get();
  public final static native int EnclaveError_RESULT_ERR_DEST_NOT_FOUND_get();
  public final static native int EnclaveError_RESULT_ERR_TIMEOUT_get();
  public final static native int EnclaveError_RESULT_ERR_ASSERT_get();
  public final static native int EnclaveError_RESULT_ERR_NOTIMPL_get();
  public final static native int EnclaveError_RESULT_ERR_PARAM_FORMAT_get();
  public final static native int EnclaveError_RESULT_ERR_COMPONENT_NOT_FOUND_get();
  public final static native int EnclaveError_RESULT_ERR_INVALID_PARAMETER_get();
  public final static native int EnclaveError_RESULT_ERR_NOT_USER_AUTHENTICATED_get();
}
