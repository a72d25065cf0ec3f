/*
 * Holds the static native entry points behind UserAuthentification. Each takes the native object
 * address and its Java wrapper, and outputs go into one-element arrays, with auth info returned as
 * a raw JSON string.
 */
package com.draratro.csx.enclave.client.user.authentification;

public class IUserAuthentificationModuleJNI {
  /**
   * Frees the native object; the wrapper calls this only when it owns that memory, and then sets
   * its stored address to zero.
   */
  public final static native void delete_UserAuthentification(long jarg1);

  /**
   * The _0 and _1 suffixes give the two isUserRegistered overloads distinct native names: _0 takes
   * no provider id and _1 takes one.
   */
  public final static native int UserAuthentification_isUserRegistered__SWIG_0(long jarg1, UserAuthentification jarg1_, boolean[] jarg2);

  public final static native int UserAuthentification_isUserRegistered__SWIG_1(long jarg1, UserAuthentification jarg1_, String jarg2, boolean[] jarg3);

  public final static native int UserAuthentification_registerUser(long jarg1, UserAuthentification jarg1_, String jarg2, int jarg3, String jarg4);

  /**
   * The String[] receives auth info as unparsed JSON.
   */
  public final static native int UserAuthentification_getAuthInfo(long jarg1, UserAuthentification jarg1_, String jarg2, int jarg3, String[] jarg4);

  public final static native int UserAuthentification_linkUser(long jarg1, UserAuthentification jarg1_, String jarg2, String jarg3);

  public final static native int UserAuthentification_unlinkUser(long jarg1, UserAuthentification jarg1_, String jarg2);

  public final static native int UserAuthentification_isLinkedWithAnotherUser(long jarg1, UserAuthentification jarg1_, String jarg2, boolean[] jarg3);

  public final static native int UserAuthentification_updateToken(long jarg1, UserAuthentification jarg1_, String jarg2, int jarg3, String jarg4);

  public final static native int UserAuthentification_unregisterUser(long jarg1, UserAuthentification jarg1_);

  public final static native int UserAuthentification_deleteUser(long jarg1, UserAuthentification jarg1_);
}
