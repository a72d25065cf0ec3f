package com.draratro.csx.enclave.client.entity.matching;

import com.draratro.csx.enclave.client.IClientApi;

/**
 * IEntityMatching provides the entity matching API.
 * 
 */
public interface IEntityMatching extends IClientApi {
	/**
	 * Generates a key and starts the matching process.
	 *
	 * @param oauthAccessTokens
	 *            the access tokens
	 * @param listener
	 *            listener to be called on matching result
	 * @return API error result
	 */
	public int generateKeyAndStartMatching(String[] oauthAccessTokens, IMatchingListener listener);

	/**
	 * Links a key with the given tokens.
	 *
	 * @param key
	 *            the key
	 * @param oauthAccessTokens
	 *            the access tokens
	 * @return API error result
	 */
	public int link(String key, String[] oauthAccessTokens);

	/**
	 * Unlinks the given key.
	 *
	 * @param key
	 *            the key
	 * @return API error result
	 */
	public int unlink(String key);
}
