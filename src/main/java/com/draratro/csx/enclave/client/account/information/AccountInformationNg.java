/*
 * Wraps a native account-information handle for the Ng interface and forwards each call to
 * IAccountInformationNgModuleJNI with the handle and this wrapper. Every method except delete and
 * finalize returns the native int code. JSON outputs arrive as text in local one-slot String
 * arrays and are parsed into the caller's JSONObject arrays in a finally block, so parsing also
 * runs when the native call throws. delete frees an owned native object at most once, and finalize
 * calls delete.
 */
package com.draratro.csx.enclave.client.account.information;

public class AccountInformationNg implements IAccountInformationNg {
  private long                 swigCPtr;
  protected boolean            swigCMemOwn;

  public AccountInformationNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(AccountInformationNg obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the native object only if this wrapper owns it; the handle is zeroed either way, so any
   * later call passes 0 to the native methods.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IAccountInformationNgModuleJNI.delete_AccountInformationNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int getApplicationCredential(String[] credential, org.json.JSONObject[] responseData) {
    // The native side writes JSON text here, while credential is handed through as the caller's
    // own array.
    String[] __responseDataJsonStr = new String[1];

    try {
      return IAccountInformationNgModuleJNI.AccountInformationNg_getApplicationCredential(swigCPtr, this, credential,
          __responseDataJsonStr);
    } finally {
      // A null slot means no JSON came back and responseData is not touched, so responseData needs
      // at least one element only when text is returned.
      if (__responseDataJsonStr[0] != null) {
        try {
          responseData[0] = new org.json.JSONObject(__responseDataJsonStr[0]);
        } catch (org.json.JSONException e) {
          // Text that is not a valid JSON object yields null instead of an exception, so the
          // native return code still reaches the caller.
          responseData[0] = null;
        }
      }
    }
  }

  @Override
  public int getApplicationProperty(org.json.JSONObject[] appPrototypeProp,
      org.json.JSONObject[] result) {

    String[] __appPrototypePropJsonStr = new String[1];
    String[] __resultJsonStr = new String[1];

    try {
      return IAccountInformationNgModuleJNI.AccountInformationNg_getApplicationProperty(
          swigCPtr, this, __appPrototypePropJsonStr, __resultJsonStr);
    } finally {
      // The two outputs are parsed separately: a bad appPrototypeProp string sets only
      // appPrototypeProp[0] to null and does not stop result[0] from being filled.
      if (__appPrototypePropJsonStr[0] != null) {
        try {
          appPrototypeProp[0] = new org.json.JSONObject(__appPrototypePropJsonStr[0]);
        } catch (org.json.JSONException e) {
          appPrototypeProp[0] = null;
        }
      }
      if (__resultJsonStr[0] != null) {
        try {
          result[0] = new org.json.JSONObject(__resultJsonStr[0]);
        } catch (org.json.JSONException e) {
          result[0] = null;
        }
      }
    }
  }

  @Override
  public int getEncryptedUserId(String[] encryptedUserId, org.json.JSONObject[] responseData) {
    String[] __responseDataJsonStr = new String[1];

    try {
      return IAccountInformationNgModuleJNI.AccountInformationNg_getEncryptedUserId(swigCPtr, this,
          encryptedUserId, __responseDataJsonStr);
    } finally {
      if (__responseDataJsonStr[0] != null) {
        try {
          responseData[0] = new org.json.JSONObject(__responseDataJsonStr[0]);
        } catch (org.json.JSONException e) {
          responseData[0] = null;
        }
      }
    }
  }

  @Override
  public int getHashedUserId(String[] hashedUserId, org.json.JSONObject[] responseData) {
    String[] __responseDataJsonStr = new String[1];

    try {
      return IAccountInformationNgModuleJNI.AccountInformationNg_getHashedUserId(swigCPtr, this,
          hashedUserId, __responseDataJsonStr);
    } finally {
      if (__responseDataJsonStr[0] != null) {
        try {
          responseData[0] = new org.json.JSONObject(__responseDataJsonStr[0]);
        } catch (org.json.JSONException e) {
          responseData[0] = null;
        }
      }
    }
  }

  @Override
  public int setApplicationCredential(String userId, org.json.JSONObject[] appPrototypeProp) {
    // userId goes in as a plain string; only the application prototype properties come back, as
    // JSON text in this slot.
    String[] __appPrototypePropJsonStr = new String[1];

    try {
      return IAccountInformationNgModuleJNI.AccountInformationNg_setApplicationCredential(swigCPtr, this, userId,
          __appPrototypePropJsonStr);
    } finally {
      if (__appPrototypePropJsonStr[0] != null) {
        try {
          appPrototypeProp[0] = new org.json.JSONObject(__appPrototypePropJsonStr[0]);
        } catch (org.json.JSONException e) {
          appPrototypeProp[0] = null;
        }
      }
    }
  }

  @Override
  public int unsetApplicationCredential(org.json.JSONObject[] appPrototypeProp) {
    // Output handling matches setApplicationCredential, but the handle is the only input.
    String[] __appPrototypePropJsonStr = new String[1];

    try {
      return IAccountInformationNgModuleJNI.AccountInformationNg_unsetApplicationCredential(swigCPtr, this,
          __appPrototypePropJsonStr);
    } finally {
      if (__appPrototypePropJsonStr[0] != null) {
        try {
          appPrototypeProp[0] = new org.json.JSONObject(__appPrototypePropJsonStr[0]);
        } catch (org.json.JSONException e) {
          appPrototypeProp[0] = null;
        }
      }
    }
  }
}
