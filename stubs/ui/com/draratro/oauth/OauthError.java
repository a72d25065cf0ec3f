package com.draratro.oauth;

/**
 * STAND-IN (see {@link Oauth}): an error reported by the OAuth service.
 */
public class OauthError extends Exception {
	public OauthError(String message) {
		super(message);
	}
}
