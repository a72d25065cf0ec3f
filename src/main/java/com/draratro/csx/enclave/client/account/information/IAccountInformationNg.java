package com.draratro.csx.enclave.client.account.information;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * Like IAccountInformation, but most calls also return JSON detail, each in index 0 of its own
 * array.
 */
public interface IAccountInformationNg extends IClientApiNg {

  /**
   * Gets application credential.
   */
  int getApplicationCredential(String[] credential, org.json.JSONObject[] responseData);

  /**
   * Gets application property.
   */
  int getApplicationProperty(org.json.JSONObject[] appPrototypeProp, org.json.JSONObject[] result);

  /**
   * Gets encrypted user-id.
   */
  int getEncryptedUserId(String[] encryptedUserId, org.json.JSONObject[] responseData);

  /**
   * Gets hashed user-id.
   */
  int getHashedUserId(String[] hashedUserId, org.json.JSONObject[] responseData);

  /**
   * Sets application credential.
   */
  int setApplicationCredential(String userId, org.json.JSONObject[] appPrototypeProp);

  /**
   * Unsets application credential.
   */
  int unsetApplicationCredential(org.json.JSONObject[] appPrototypeProp);
}
