/*
 * Native entry points for DradaTec2: one runs JSON request text and returns reply text plus body
 * bytes, the other frees the object.
 */
package com.draratro.csx.enclave.client.dradatec2;

public class IDradaTec2ModuleJNI {
  public final static native int DradaTec2_execApi__SWIG_1(long jarg1, DradaTec2 jarg1_, String jarg2, String[] jarg3, byte[][] jarg4);
  public final static native void delete_DradaTec2(long jarg1);
}
