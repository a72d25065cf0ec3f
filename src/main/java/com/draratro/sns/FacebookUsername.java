/*
 * Requests the current user's Graph object through the signed OAuth client and maps its username
 * and id fields into a UserProfile.
 */
package com.draratro.sns;

import android.net.Uri;

import com.draratro.oauth.Oauth;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUsername implements Username {
	private final String BASE_URI = "https://graph.facebook.com/me";

	public FacebookUsername(){}

	private Uri getUrl() {
		Uri.Builder urlBuilder = Uri.parse(BASE_URI).buildUpon();
		return urlBuilder.build();
	}

	@Override
	public UserProfile get(Oauth oauth) {
		String url = getUrl().toString();
		String response = oauth.request(url);

		// The response goes through checkOauthError before parsing, and a null or empty result
		// from it gives a null profile.
		String checkedResponse = oauth.checkOauthError(response);
		return parseWOException(checkedResponse);
	}

	private UserProfile parseWOException(String src) {
		UserProfile name = null;
		try {
			name = parse(src);
		} catch (JSONException e) {
			// Do nothing and return null.
		}
		return name;
	}

	private UserProfile parse(String src) throws JSONException {
		UserProfile userProfile;
		if((null == src) || (0 == src.length())){
			userProfile = null;
		}
		else{
			JSONObject json = new JSONObject(src);
			userProfile = new UserProfile();
			// getString throws when username or id is absent, and parseWOException turns that into
			// a null profile rather than a half-filled one.
			userProfile.name = json.getString("username");
			userProfile.id = json.getString("id");
		}
		return userProfile;
	}
}
