/*
 * Declares the authentication calls of a client API. Each call returns an int code and passes its
 * outputs back by filling element zero of arrays that the caller supplies: structured replies come
 * back as JSONObject and the sign-in URL as a String.
 */
package com.draratro.csx.enclave.client.user.authentication;

import com.draratro.csx.enclave.client.IClientApiNg;

import org.json.JSONObject;

public interface IUserAuthenticationNg extends IClientApiNg {
  int createSignInUrl(String serviceId, String redirectUrl, String[] signInUrl, JSONObject[] result);
  int deleteUser(JSONObject[] result);
  int getAccessToken(String serviceId, JSONObject[] accessToken, JSONObject[] serviceSpecificInfo);
  int getSignedInProviderList(JSONObject[] accessToken, JSONObject[] serviceSpecificInfo);
  int isSignedIn(boolean[] signedIn, JSONObject[] serviceSpecificInfo);
  int signIn(int authProvider, String username, String password, JSONObject[] result);
  int signOut(JSONObject[] result);
  int setSenAccessToken(String senAccessToken, JSONObject[] result);
}
