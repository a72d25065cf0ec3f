/*
 * Supplies the OAuth settings for three providers and registers them in both the release and
 * developer maps under the keys facebook, twitter and getglue.
 */
package com.draratro.sns;

import static com.draratro.oauth.Oauth.OauthProvider.OAUTH_FACEBOOK;
import static com.draratro.oauth.Oauth.OauthProvider.OAUTH_GETGLUE;
import static com.draratro.oauth.Oauth.OauthProvider.OAUTH_TWITTER;

import com.draratro.oauth.Oauth.OauthSettingParams;

public class TVCAppProfiles extends AppProfiles {

	private final OauthSettingParams facebook = new OauthSettingParams(
		OAUTH_FACEBOOK,"empty", "empty",
		new String[]{
			"read_stream", "user_photos", "user_likes",
			"user_interests", "friends_likes", "friends_interests", 
			"publish_stream", "offline_access", "xmpp_login"
		},
		"http://127.0.0.1/2012/TVSideView/Main.html","fbconnect://cancel");
	
	/**
	 * This is the same instance as facebook, so the developer map holds the same settings objects
	 * as the release map.
	 */
	private final OauthSettingParams facebook_test = facebook;

	private final OauthSettingParams twitter = new OauthSettingParams(
			OAUTH_TWITTER,"empty", "empty","http://127.0.0.1/2012/TVSideView/Main.html");
	
	private final OauthSettingParams getglue = new OauthSettingParams(
			OAUTH_GETGLUE,"empty", "empty",  "oauth_callback=");

	/**
	 * AppProfiles.get() calls this once, before the first lookup.
	 */
	@Override
	protected void build() {
		this.release.put("facebook", facebook);
		this.release.put("twitter", twitter);
		this.release.put("getglue", getglue);
		
		this.developer.put("facebook", facebook_test);
		this.developer.put("twitter", twitter);
		this.developer.put("getglue", getglue);

	}
}
