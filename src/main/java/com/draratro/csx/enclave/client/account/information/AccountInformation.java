/*
 * Wraps a native account-information object held by a long handle and forwards each interface call
 * to a static native method in IAccountInformationModuleJNI, passing the handle and this wrapper.
 * Each call returns the native int code and places its output in element 0 of an array the caller
 * supplies. The property call gets JSON text back and parses it into a JSONObject. delete frees
 * the native object, and finalize calls it.
 */
package com.draratro.csx.enclave.client.account.information;

public class AccountInformation implements IAccountInformation {
  private long                 swigCPtr;
  /**
   * When true, delete frees the native object; when false, delete only drops the handle.
   */
  protected boolean            swigCMemOwn;

  public AccountInformation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(AccountInformation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The flag is cleared before the native call and the handle is zeroed under the lock, so the
   * native delete runs at most once however often delete or finalize is called.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IAccountInformationModuleJNI.delete_AccountInformation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int getApplicationCredential(String[] credential) {
    return IAccountInformationModuleJNI.AccountInformation_getApplicationCredential(swigCPtr, this, credential);
  }

  @Override
  public int getApplicationProperty(org.json.JSONObject[] responseData) {
    // The native side may write JSON text into this one-slot buffer; if the slot stays null,
    // responseData[0] keeps whatever the caller put there.
    String[] __responseDataJsonStr = new String[1];

    try {
      return IAccountInformationModuleJNI.AccountInformation_getApplicationProperty(swigCPtr, this,
          __responseDataJsonStr);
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
  public int getEncryptedMainAccount(String[] encryptedMainAccount) {
    return IAccountInformationModuleJNI.AccountInformation_getEncryptedMainAccount(swigCPtr, this,
        encryptedMainAccount);
  }

  @Override
  public int setApplicationCredential(String userId) {
    return IAccountInformationModuleJNI.AccountInformation_setApplicationCredential(swigCPtr, this, userId);
  }

  @Override
  public int unsetApplicationCredential() {
    return IAccountInformationModuleJNI.AccountInformation_unsetApplicationCredential(swigCPtr, this);
  }

}
