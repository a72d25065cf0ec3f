/*
 * Holds the static native entry points behind UserAuthenticationNg. Each takes the native object
 * address plus its Java wrapper, writes its outputs into one-element arrays and returns JSON
 * replies as raw strings that the wrapper then parses.
 */
package com.draratro.csx.enclave.client.user.authentication;

public class IUserAuthenticationNgModuleJNI {
  /**
   * Frees the native object at the given address; the wrapper calls this only when it owns that
   * memory, and then only once.
   */
  public final static native void delete_UserAuthenticationNg(long jarg1);

  public final static native int UserAuthenticationNg_deleteUser(long jarg1, UserAuthenticationNg jarg1_, String[] jarg2);

  public final static native int UserAuthenticationNg_createSignInUrl(long jarg1, UserAuthenticationNg jarg1_, String jarg2, String jarg3, String[] jarg4, String[] jarg5);

  public final static native int UserAuthenticationNg_getAccessToken(long jarg1, UserAuthenticationNg jarg1_, String jarg2, String[] jarg3, String[] jarg4);

  public final static native int UserAuthenticationNg_getSignedInProviderList(long jarg1, UserAuthenticationNg jarg1_, String[] jarg2, String[] jarg3);

  /**
   * The boolean[] flag is filled here directly, with no string step in between.
   */
  public final static native int UserAuthenticationNg_isSignedIn(long jarg1, UserAuthenticationNg jarg1_, boolean[] jarg2, String[] jarg3);

  public final static native int UserAuthenticationNg_signIn(long jarg1, UserAuthenticationNg jarg1_, int jarg2, String jarg3, String jarg4, String[] jarg5);

  public final static native int UserAuthenticationNg_signOut(long jarg1, UserAuthenticationNg jarg1_, String[] jarg2);

  public final static native int UserAuthenticationNg_setSenAccessToken(long jarg1, UserAuthenticationNg jarg1_, String jarg2, String[] jarg3);
}
