/*
 * Declares the native entry points behind AccountInformationNg, each taking the raw handle and the
 * wrapper. Parameters ending in Json are one-slot String arrays that receive JSON text, which the
 * wrapper parses into JSONObject values after the call; the other String array parameters are the
 * caller's arrays passed through unchanged.
 */
package com.draratro.csx.enclave.client.account.information;

public class IAccountInformationNgModuleJNI {
  /**
   * Called from AccountInformationNg.delete only while the wrapper owns the handle.
   */
  public final static native void delete_AccountInformationNg(long cPtr);

  public final static native int AccountInformationNg_getApplicationCredential(long cPtr, AccountInformationNg self,
      String[] credential, String[] responseDataJson);

  public final static native int AccountInformationNg_getApplicationProperty(long cPtr, AccountInformationNg self,
      String[] appPrototypePropJson, String[] resultJson);

  public final static native int AccountInformationNg_getEncryptedUserId(long cPtr, AccountInformationNg self,
      String[] encryptedUserId, String[] responseDataJson);

  public final static native int AccountInformationNg_getHashedUserId(long cPtr, AccountInformationNg self,
      String[] hashedUserId, String[] responseDataJson);

  public final static native int AccountInformationNg_setApplicationCredential(long cPtr, AccountInformationNg self,
      String userId, String[] appPrototypePropJson);

  public final static native int AccountInformationNg_unsetApplicationCredential(long cPtr, AccountInformationNg self,
      String[] appPrototypePropJson);

}
