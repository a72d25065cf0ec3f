package com.draratro.csx.enclave.component.entity.network;

/**
 * Native bindings for IBinder; the native cloud client library provides them.
 */
public class IBinderModuleJNI {
  public final static native int IBinder_onTransact(long jarg1, IBinder jarg1_, String jarg2, String jarg3, String[] jarg4);
  public final static native int IBinder_onTransact__SWIG_1(long jarg1, IBinder jarg1_, String jarg2, String jarg3, String[] jarg4, byte[] jarg5);
  public final static native void delete_IBinder(long jarg1);
}
