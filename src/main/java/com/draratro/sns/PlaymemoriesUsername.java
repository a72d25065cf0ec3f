/*
 * Requests the user's details as JSON and makes a profile from the first entry of its list array:
 * first and last name joined by a space, plus its Id.
 */
package com.draratro.sns;

import android.net.Uri;

import com.draratro.oauth.Oauth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaymemoriesUsername implements Username {

	private final String BASE_URI = "http://ws.playmemoriesonline.com/api/2.5/users/details";

	public PlaymemoriesUsername(){}
	
	private Uri getUrl() {
		Uri.Builder urlBuilder = Uri.parse(BASE_URI).buildUpon();
		return urlBuilder.build();
	}
	
	@Override
	public UserProfile get(Oauth oauth) {
		String url = getUrl().toString();
		String response = oauth.request(url);
		String checkedResponse = oauth.checkOauthError(response);
		return parseWOException(checkedResponse);
	}

	private UserProfile parseWOException(String src) {
		UserProfile userProfile = null;
		try {
			userProfile = parse(src);
		} catch (JSONException e) {
			// Do nothing and return null.
		}
		return userProfile;
	}

	private UserProfile parse(String src) throws JSONException {
		UserProfile userProfile;
		if((null == src) || (0 == src.length())){
			userProfile = null;
		}
		else{
			String listKey = "list";
			JSONObject json = new JSONObject(src);
			JSONArray jsonArray = json.optJSONArray(listKey);
			// A missing or empty list gives null rather than an empty profile.
			if( (null != jsonArray) && (0 != jsonArray.length()) ) {
				JSONObject jsonObject = jsonArray.optJSONObject(0);
				userProfile = new UserProfile();
				// optString returns an empty string for absent keys, and the name is not trimmed.
				// FirstName Ann with no LastName gives Ann followed by a space.
				String firstName = jsonObject.optString("FirstName");
				String lastName = jsonObject.optString("LastName");
				userProfile.name = firstName + " " + lastName; 
				// An absent Id becomes an empty string, not null.
				userProfile.id = jsonObject.optString("Id");
			}
			else{
				userProfile = null;
			}
		}
		return userProfile;
	}	
}
