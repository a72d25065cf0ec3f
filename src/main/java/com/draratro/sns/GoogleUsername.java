/*
 * Looks up the authorised user's YouTube channel and uses the first channel id as both the name
 * and the id of the profile.
 */
package com.draratro.sns;

import android.net.Uri;

import com.draratro.oauth.Oauth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUsername implements Username {
	private final String BASE_URI = "https://www.googleapis.com/youtube/v3/channels";

	public GoogleUsername(){}

	private Uri getUrl() {
		Uri.Builder urlBuilder = Uri.parse(BASE_URI).buildUpon();
		// part=id limits the reply to ids, and mine=true selects the caller's own channels.
		urlBuilder.appendQueryParameter("part", "id");
		urlBuilder.appendQueryParameter("mine", "true");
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
		}else{
			// The profile is created before the items check, so an empty items array returns a
			// profile with null name and id.
			userProfile = new UserProfile();
			JSONObject messageJsonObject = new JSONObject(src);
			// getJSONArray throws if items is missing, and parseWOException then returns null.
			JSONArray itemsJsonArray = messageJsonObject.getJSONArray("items");
			if ((null != itemsJsonArray) && (itemsJsonArray.length() > 0)) {
				JSONObject object = itemsJsonArray.getJSONObject(0);
				if (null != object) {
					String id = object.getString("id");
					// Only item 0 is read. For example, a reply with two channels yields the first
					// channel's id.
					userProfile.name = id;
					userProfile.id = id;
				}
			}
			// TODO: 複数アイテムを対応させる場合はここを修正。
		}
		return userProfile;
	}
}
