/*
 * Fetches the signed-in user's name from a profile endpoint whose path ends in the access token,
 * and pairs that name with the token as the profile id.
 */
package com.draratro.sns;

import android.net.Uri;

import com.draratro.oauth.Oauth;
import com.draratro.oauth.Oauth.OauthToken;

import org.json.JSONException;
import org.json.JSONObject;

public class CrackleUsername implements Username {
	private final String BASE_URI = "https://api.crackle.com/Service.svc/profile";

	public CrackleUsername(){}

	private Uri getUrl(String accessToken) {
		Uri.Builder urlBuilder = Uri.parse(BASE_URI).buildUpon();
		// The token is appended as one encoded path segment, and format=json asks for a JSON body.
		urlBuilder.appendPath(accessToken);
		urlBuilder.appendQueryParameter("format", "json");
		return urlBuilder.build();
	}
	
	@Override
	public UserProfile get(Oauth oauth) {
		OauthToken oauthToken = oauth.getAccessToken();
		String url = getUrl(oauthToken.token).toString();
		String response = oauth.request(url);
		// A JSON parse failure or a missing userName key yields null, so no profile is built.
		String userName = parseWOException(oauth.checkOauthError(response));
		UserProfile userProfile = null;
		if(null != userName){
			userProfile = new UserProfile();
			userProfile.name = userName;
			// The access token itself serves as the user id here.
			userProfile.id = oauthToken.token;
		}
		
		return userProfile;
	}

	private String parseWOException(String src) {
		String name = null;
		try {
			name = parse(src);
		} catch (JSONException e) {
			// Do nothing and return null.
		}
		return name;
	}

	private String parse(String src) throws JSONException {
		String userName;
		if((null == src) || (0 == src.length())){
			userName = null;
		}
		else{
			String key = "userName";
			JSONObject json = new JSONObject(src);
			userName = json.optString(key, null);
		}
		return userName;
	}
}
