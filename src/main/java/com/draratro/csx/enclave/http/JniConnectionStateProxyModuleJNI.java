package com.draratro.csx.enclave.http;

/**
 * Native bindings for JniConnectionStateProxy; the native cloud client library provides them.
 */
public class JniConnectionStateProxyModuleJNI {
  public final static native boolean JniConnectionStateProxy_isCancelled(long jarg1, JniConnectionStateProxy jarg1_);
  public final static native void delete_JniConnectionStateProxy(long jarg1);
}
