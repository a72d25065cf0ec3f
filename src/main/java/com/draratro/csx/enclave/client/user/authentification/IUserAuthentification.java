/*
 * Declares user registration, provider linking and token calls. Most take a provider id and type
 * and return only an int code, while yes/no answers come back in a boolean[] and auth info in a
 * JSONObject[] slot.
 */
package com.draratro.csx.enclave.client.user.authentification;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONObject;

public interface IUserAuthentification extends IClientApi {
  public int deleteUser();
  public int getAuthInfo(String providerId, int providerType, JSONObject[] result);
  public int getAuthInfoWithReturnUrl(String providerId, int providerType, String returnUrl, JSONObject[] result);
  public int isLinkedWithAnotherUser(String providerId, boolean[] result);
  /**
   * Overloaded: this form takes no provider id, and the next form adds one.
   */
  public int isUserRegistered(boolean[] result);
  public int isUserRegistered(String providerId, boolean[] result);
  public int linkUser(String oldProviderId, String newProviderId);
  public int registerUser(String providerId, int providerType, String accessToken);
  public int unlinkUser(String providerId);
  public int unregisterUser();
  public int updateToken(String providerId, int providerType, String accessToken);
}
