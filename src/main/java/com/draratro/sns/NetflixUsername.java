/*
 * Builds a profile in two requests, the user id and then the name fetched by that id, copying the
 * id onto the result. A null or empty id skips the second request and returns null.
 */
package com.draratro.sns;

import com.draratro.oauth.Oauth;

public class NetflixUsername implements Username {

	public NetflixUsername(){}
		
	@Override
	public UserProfile get(Oauth oauth) {
		
		NetflixUserIdFetcher idFetcher = new NetflixUserIdFetcher(this);
		String userId = idFetcher.get(oauth);
		
		UserProfile profile = null;
		
		if((null != userId) && (0 != userId.length())){
			NetflixUserNameFetcher usernameFetcher = new NetflixUserNameFetcher(this);
			profile = usernameFetcher.get(oauth, userId);
			if (profile != null) {
				profile.id = userId;
			}
		}
		
		return profile;
	}
}
