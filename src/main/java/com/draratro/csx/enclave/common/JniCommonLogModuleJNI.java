package com.draratro.csx.enclave.common;

/**
 * Native bindings for JniCommonLog; the native cloud client library provides them.
 */
public class JniCommonLogModuleJNI {
  public final static native boolean JniCommonLog_isLoggable();
}
