/*
 * Declares the native entry points behind Persona. Each one takes the native object's address and
 * the Java wrapper, and returns the native status code. The numbered suffixes tell apart the
 * single-key, multi-key and whole-map overloads of getValue, removeValue and setValue.
 */
package com.draratro.csx.enclave.client.persona;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

public class IPersonaModuleJNI {
  public final static native int IPersona_create(long jarg1, IPersona jarg1_);
  public final static native int IPersona_remove(long jarg1, IPersona jarg1_);
  public final static native int IPersona_exists(long jarg1, IPersona jarg1_);
  public final static native int IPersona_getValue__SWIG_0(long jarg1, IPersona jarg1_, String jarg2, String[] jarg3);
  public final static native int IPersona_removeValue__SWIG_0(long jarg1, IPersona jarg1_, String jarg2);
  public final static native int IPersona_setValue__SWIG_0(long jarg1, IPersona jarg1_, String jarg2, String jarg3);
  public final static native int IPersona_getValue__SWIG_1(long jarg1, IPersona jarg1_, Collection<String> jarg2, Map<String,String> jarg3);
  public final static native int IPersona_removeValue__SWIG_1(long jarg1, IPersona jarg1_, Collection<String> jarg2);
  public final static native int IPersona_setValue__SWIG_1(long jarg1, IPersona jarg1_, Map<String,String> jarg2);
  public final static native int IPersona_getValue__SWIG_2(long jarg1, IPersona jarg1_, Map<String,String> jarg2);
  /**
   * Takes a ByteBuffer where the interface uses byte[][]. Persona passes a direct buffer of
   * BINARY_SIZE_LIMIT bytes and copies bytes out up to its limit only when the call returns 0.
   */
  public final static native int IPersona_getBinary(long jarg1, IPersona jarg1_, String jarg2, ByteBuffer jarg3);
  public final static native int IPersona_removeBinary(long jarg1, IPersona jarg1_, String jarg2);
  /**
   * jarg3 is null when Persona gets null or empty data; otherwise it is a direct buffer holding
   * the data.
   */
  public final static native int IPersona_setBinary(long jarg1, IPersona jarg1_, String jarg2, ByteBuffer jarg3, String jarg4);
  /**
   * Persona.delete() calls this only while it owns the native object.
   */
  public final static native void delete_IPersona(long jarg1);
}
