package com.draratro.csx.enclave.client.account.information;

import com.draratro.csx.enclave.client.IClientApi;

/**
 * Every method returns an int status from native code. Outputs come back in index 0 of the arrays
 * passed in.
 */
public interface IAccountInformation extends IClientApi {

  /**
   * Gets application credential.
   */
  int getApplicationCredential(String[] credential);

  /**
   * Gets application property.
   */
  int getApplicationProperty(org.json.JSONObject[] responseData);

  /**
   * Gets encrypted main account.
   */
  int getEncryptedMainAccount(String[] encryptedMainAccount);

  /**
   * Sets application credential.
   */
  int setApplicationCredential(String userId);

  /**
   * Unsets application credential.
   */
  int unsetApplicationCredential();
}
