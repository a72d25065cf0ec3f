package com.draratro.epg.model;

/**
 * Credentials returned by a credentials request: the user the service knows this client as.
 */
public class Auth {

	private final User mUser;

	public Auth(User user) {
		mUser = user;
	}

	public User user() {
		return mUser;
	}
}
