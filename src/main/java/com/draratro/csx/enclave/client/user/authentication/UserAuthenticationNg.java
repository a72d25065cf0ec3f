/*
 * Forwards each authentication call to its native counterpart through a stored address. Every
 * method allocates one-element String arrays for the native side to fill, makes the call, and in a
 * finally block parses any filled string into a JSONObject in the caller's array. The native
 * object is freed through delete, either called explicitly or from finalize, and only when this
 * wrapper owns it.
 */
package com.draratro.csx.enclave.client.user.authentication;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticationNg implements IUserAuthenticationNg {
  /**
   * Address of the native object; zero means none. It is passed unchanged to every native call.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object; delete clears it before freeing so that
   * the free happens at most once.
   */
  protected boolean swigCMemOwn;

  public UserAuthenticationNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for a null wrapper instead of dereferencing it.
   */
  public static long getCPtr(UserAuthenticationNg obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection free the native object if delete was never called; delete tolerates
   * the repeated call.
   */
  @Override public void finalize() {
    delete();
  }

  /**
   * Synchronized so that concurrent calls cannot both free the object; after the first call the
   * address is zero and later calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IUserAuthenticationNgModuleJNI.delete_UserAuthenticationNg(swigCPtr);
      }
      // Cleared even for objects this wrapper does not own, so later calls on this wrapper pass a
      // zero address.
      swigCPtr = 0;
    }
  }

  public int deleteUser(JSONObject[] result) {
    // Scratch slot that the native call fills with a JSON string; it stays null if nothing is
    // written.
    String[] rrr = new String[1];
    try {
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_deleteUser(swigCPtr, this, rrr);
    } finally {
      // Runs even if the native call throws; when no string came back, result[0] keeps whatever
      // the caller put there.
      if (rrr[0] != null) {
        try {
          // result must be non-null and hold at least one element here, or the exception thrown
          // from finally replaces the returned code.
          result[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          // A string that is not valid JSON yields null rather than an exception, so callers must
          // check for null.
          result[0] = null;
        }
      }
    }
  }

  public int createSignInUrl(String serviceId, String redirectUrl, String[] signInUrl, JSONObject[] result) {
    String[] rrr = new String[1];
    try {
      // signInUrl is handed to native code as is and filled there; only the reply goes through the
      // JSON step.
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_createSignInUrl(swigCPtr, this, serviceId, redirectUrl, signInUrl, rrr);
    } finally {
      if (rrr[0] != null) {
        try {
          result[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          result[0] = null;
        }
      }
    }
  }

  public int getAccessToken(String serviceId, JSONObject[] accessToken, JSONObject[] serviceSpecificInfo) {
    String[] rrr = new String[1];
    String[] rr0 = new String[1];
    try {
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_getAccessToken(swigCPtr, this, serviceId, rrr, rr0);
    } finally {
      if (rrr[0] != null) {
        try {
          accessToken[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          accessToken[0] = null;
        }
      }
      // Each output is parsed on its own, so one malformed string does not stop the other from
      // being set.
      if (rr0[0] != null) {
        try {
          serviceSpecificInfo[0] = new JSONObject(rr0[0]);
        } catch (JSONException e) {
          serviceSpecificInfo[0] = null;
        }
      }
    }
  }

  public int getSignedInProviderList(JSONObject[] accessToken, JSONObject[] serviceSpecificInfo) {
    String[] rrr = new String[1];
    String[] rr0 = new String[1];
    try {
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_getSignedInProviderList(swigCPtr, this, rrr, rr0);
    } finally {
      if (rrr[0] != null) {
        try {
          accessToken[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          accessToken[0] = null;
        }
      }
      if (rr0[0] != null) {
        try {
          serviceSpecificInfo[0] = new JSONObject(rr0[0]);
        } catch (JSONException e) {
          serviceSpecificInfo[0] = null;
        }
      }
    }
  }

  public int isSignedIn(boolean[] signedIn, JSONObject[] serviceSpecificInfo) {
    String[] rrr = new String[1];
    try {
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_isSignedIn(swigCPtr, this, signedIn, rrr);
    } finally {
      if (rrr[0] != null) {
        try {
          serviceSpecificInfo[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          serviceSpecificInfo[0] = null;
        }
      }
    }
  }

  public int signIn(int authProvider, String username, String password, JSONObject[] result) {
    String[] rrr = new String[1];
    try {
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_signIn(swigCPtr, this, authProvider, username, password, rrr);
    } finally {
      if (rrr[0] != null) {
        try {
          result[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          result[0] = null;
        }
      }
    }
  }

  public int signOut(JSONObject[] result) {
    String[] rrr = new String[1];
    try {
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_signOut(swigCPtr, this, rrr);
    } finally {
      if (rrr[0] != null) {
        try {
          result[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          result[0] = null;
        }
      }
    }
  }

  public int setSenAccessToken(String senAccessToken, JSONObject[] result) {
    String[] rrr = new String[1];
    try {
      return IUserAuthenticationNgModuleJNI.UserAuthenticationNg_setSenAccessToken(swigCPtr, this, senAccessToken, rrr);
    } finally {
      if (rrr[0] != null) {
        try {
          result[0] = new JSONObject(rrr[0]);
        } catch (JSONException e) {
          result[0] = null;
        }
      }
    }
  }

}
