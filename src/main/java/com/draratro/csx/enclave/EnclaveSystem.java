/*
 * Static Java facade over a native enclave system: initializing the class loads the
 * enclave_wrapper_jni library, and each static method forwards to the matching
 * EnclaveSystemModuleJNI native call and returns its int result unchanged. getStatus turns the
 * native int into the Status enum through swigToEnum. initializeInstance takes a JSON config and
 * an Android Context, while updateConfig takes only JSON, and resetToFactoryDefault and
 * finalizeInstance take no arguments.
 */
package com.draratro.csx.enclave;

import android.content.Context;

import org.json.JSONObject;

public class EnclaveSystem {

  static {
    // Runs once when the class is initialized, which happens before any of its static methods can
    // reach the native methods.
    System.loadLibrary("enclave_wrapper_jni");
  }

  private EnclaveSystem() {}

  public static enum Status {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    FINALIZING;

    /**
     * Without an explicit value, each constant takes the SwigNext.next counter and increments it,
     * so the four constants get 0 to 3 in declaration order.
     */
    private Status() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Status(int swigValue) {
      this.swigValue = swigValue;
      // An explicit value resets the counter, so any later implicit constant continues from that
      // value plus one.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Status(Status swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    public final int swigValue() {
      return swigValue;
    }

    public static Status swigToEnum(int swigValue) {
      Status[] swigValues = Status.class.getEnumConstants();
      // The fast path assumes the value equals the ordinal; otherwise a linear scan looks for it,
      // and a value no constant holds, such as 7 here, throws IllegalArgumentException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Status swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Status.class + " with value " + swigValue);
    }

    private final int swigValue;

    public static class SwigNext {
      private static int next = 0;

      private SwigNext() {}
    }
  }

  public static int initializeInstance(JSONObject configs, Context context) {
    return EnclaveSystemModuleJNI.EnclaveSystem_initialize(configs, context);
  }

  public static int finalizeInstance() {
    return EnclaveSystemModuleJNI.EnclaveSystem_finalize();
  }

  public static int updateConfig(JSONObject configs) {
    return EnclaveSystemModuleJNI.EnclaveSystem_updateConfig(configs);
  }

  public static int resetToFactoryDefault() {
    return EnclaveSystemModuleJNI.EnclaveSystem_resetToFactoryDefault();
  }

  public static Status getStatus() {
    return Status.swigToEnum(EnclaveSystemModuleJNI.EnclaveSystem_getStatus());
  }

}
