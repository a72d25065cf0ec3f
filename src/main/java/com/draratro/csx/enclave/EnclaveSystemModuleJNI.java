/*
 * Native entry points implemented in the enclave_wrapper_jni library; EnclaveSystem loads that
 * library and wraps each method, passing its int result through unchanged.
 */
package com.draratro.csx.enclave;

import android.content.Context;

import org.json.JSONObject;

public class EnclaveSystemModuleJNI {
  public final static native int EnclaveSystem_initialize(JSONObject jarg1, Context jarg2);
  public final static native int EnclaveSystem_finalize();
  public final static native int EnclaveSystem_updateConfig(JSONObject jarg1);
  public final static native int EnclaveSystem_resetToFactoryDefault();
  public final static native int EnclaveSystem_getStatus();
}
