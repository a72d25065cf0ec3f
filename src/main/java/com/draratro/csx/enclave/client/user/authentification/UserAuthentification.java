/*
 * Forwards user registration and provider link calls to native code through a stored address,
 * passing boolean[] outputs straight through. Only getAuthInfo adds a step, parsing the returned
 * string into a JSONObject in a finally block. Freeing works through delete, called explicitly or
 * from finalize, which frees only owned memory and then sets the address to zero.
 */
package com.draratro.csx.enclave.client.user.authentification;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthentification implements IUserAuthentification {
  /**
   * Native object address; it is zero after delete.
   */
  private long swigCPtr;
  /**
   * Ownership flag that delete checks and clears, so the native object is freed at most once.
   */
  protected boolean swigCMemOwn;

  public UserAuthentification(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(UserAuthentification obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IUserAuthentificationModuleJNI.delete_UserAuthentification(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * result is passed through and filled by native code, with no conversion.
   */
  public int isUserRegistered(boolean[] result) {
    return IUserAuthentificationModuleJNI.UserAuthentification_isUserRegistered__SWIG_0(swigCPtr, this, result);
  }

  public int isUserRegistered(String providerId, boolean[] result) {
    return IUserAuthentificationModuleJNI.UserAuthentification_isUserRegistered__SWIG_1(swigCPtr, this, providerId, result);
  }

  public int registerUser(String providerId, int providerType, String accessToken) {
    return IUserAuthentificationModuleJNI.UserAuthentification_registerUser(swigCPtr, this, providerId, providerType, accessToken);
  }

  public int getAuthInfo(String providerId, int providerType, JSONObject[] result) {
    String[] rr0 = new String[1];
    try {
      return IUserAuthentificationModuleJNI.UserAuthentification_getAuthInfo(swigCPtr, this, providerId, providerType, rr0);
    } finally {
      // If native code wrote nothing, result[0] keeps the caller's value; invalid JSON sets it to
      // null.
      if (rr0[0] != null) {
        try {
          result[0] = new JSONObject(rr0[0]);
        } catch (JSONException e) {
          result[0] = null;
        }
      }
    }
  }

  /**
   * Both provider ids go to native code unchanged; the Java side checks neither.
   */
  public int linkUser(String oldProviderId, String newProviderId) {
    return IUserAuthentificationModuleJNI.UserAuthentification_linkUser(swigCPtr, this, oldProviderId, newProviderId);
  }

  public int unlinkUser(String oldProviderId) {
    return IUserAuthentificationModuleJNI.UserAuthentification_unlinkUser(swigCPtr, this, oldProviderId);
  }

  public int isLinkedWithAnotherUser(String providerId, boolean[] result) {
    return IUserAuthentificationModuleJNI.UserAuthentification_isLinkedWithAnotherUser(swigCPtr, this, providerId, result);
  }

  public int updateToken(String providerId, int providerType, String accessToken) {
    return IUserAuthentificationModuleJNI.UserAuthentification_updateToken(swigCPtr, this, providerId, providerType, accessToken);
  }

  public int unregisterUser() {
    return IUserAuthentificationModuleJNI.UserAuthentification_unregisterUser(swigCPtr, this);
  }

  public int deleteUser() {
    return IUserAuthentificationModuleJNI.UserAuthentification_deleteUser(swigCPtr, this);
  }

  // No native counterpart; always answers with a fixed result code.
  @Override
  public int getAuthInfoWithReturnUrl(String providerId, int providerType, String returnUrl, JSONObject[] result) {
    // The arguments are ignored and result[0] is never written, so it keeps the caller's value.
    return 201392386;
  }

}
