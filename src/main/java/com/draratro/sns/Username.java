package com.draratro.sns;

import com.draratro.oauth.Oauth;

/**
 * Fetches the signed-in user's profile from one SNS service.
 */
public interface Username {

	/**
	 * @return the profile, or null when the service gave none (not signed in or token expired)
	 */
	UserProfile get(Oauth oauth);

	/**
	 * The user name and id of the signed-in user.
	 */
	public static class UserProfile {
		public String name;
		public String id;
	}
}
