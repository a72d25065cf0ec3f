/*
 * Declares the native entry points behind AccountInformation; each takes the raw handle plus the
 * wrapper, writes outputs into the supplied arrays and sends property data as JSON text.
 */
package com.draratro.csx.enclave.client.account.information;

public class IAccountInformationModuleJNI {
  /**
   * Frees the native object; AccountInformation.delete calls this only while it owns the handle.
   */
  public final static native void delete_AccountInformation(long cPtr);

  public final static native int AccountInformation_getApplicationCredential(long cPtr, AccountInformation self,
      String[] credential);

  public final static native int AccountInformation_getApplicationProperty(long cPtr, AccountInformation self,
      String[] responseDataJson);

  public final static native int AccountInformation_getEncryptedMainAccount(long cPtr, AccountInformation self,
      String[] encryptedMainAccount);

  public final static native int AccountInformation_setApplicationCredential(long cPtr, AccountInformation self,
      String userId);

  public final static native int AccountInformation_unsetApplicationCredential(long cPtr, AccountInformation self);

}
