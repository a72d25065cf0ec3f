package com.draratro.csx.enclave.io;

/**
 * Native bindings for JniOutputStreamProxy; the native cloud client library provides them.
 */
public class JniOutputStreamProxyModuleJNI {
  public final static native int JniOutputStreamProxy_write(long jarg1, JniOutputStreamProxy jarg1_, byte[] jarg2, long jarg3);
  public final static native void delete_JniOutputStreamProxy(long jarg1);
}
