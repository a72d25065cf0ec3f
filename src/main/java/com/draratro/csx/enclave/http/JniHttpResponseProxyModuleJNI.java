/*
 * Declares static native entry points that set a JniHttpResponseProxy's status, header, content
 * length and entity stream, or read them. Each takes the native handle plus the Java proxy;
 * delete_JniHttpResponseProxy takes only the handle.
 */
package com.draratro.csx.enclave.http;

import java.io.OutputStream;

/**
 * Native bindings for JniHttpResponseProxy; the native cloud client library provides them.
 */
public class JniHttpResponseProxyModuleJNI {
  public final static native void JniHttpResponseProxy_setStatus(long jarg1, JniHttpResponseProxy jarg1_, int jarg2);
  public final static native void JniHttpResponseProxy_setHeader(long jarg1, JniHttpResponseProxy jarg1_, String jarg2);
  public final static native void JniHttpResponseProxy_setContentLength(long jarg1, JniHttpResponseProxy jarg1_, int jarg2);
  public final static native OutputStream JniHttpResponseProxy_getEntity(long jarg1, JniHttpResponseProxy jarg1_);
  public final static native void delete_JniHttpResponseProxy(long jarg1);
}
