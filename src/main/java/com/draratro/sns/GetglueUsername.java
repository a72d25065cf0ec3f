/*
 * Fetches the user profile as XML through the OAuth client and pulls out the username element with
 * a pull parser. Any parse or read error gives null.
 */
package com.draratro.sns;

import android.net.Uri;

import com.draratro.oauth.Oauth;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetglueUsername implements Username {
	
	private final String BASE_URI = "http://api.getglue.com/v2/user/profile";

	public GetglueUsername(){}

	private Uri getUrl() {
		Uri.Builder urlBuilder = Uri.parse(BASE_URI).buildUpon();
		return urlBuilder.build();
	}

	@Override
	public UserProfile get(Oauth oauth) {
		String url = getUrl().toString();
		String response = oauth.request(url);
		String checkedResponse = oauth.checkOauthError(response);
		// The null check is needed because StringReader rejects a null string.
		UserProfile name = checkedResponse == null ? null
				: parseWOException(new StringReader(checkedResponse));
		return name;
	}

	private UserProfile parseWOException(StringReader src) {
		UserProfile name = null;
		try {
			name = parse(src);
		} catch (XmlPullParserException e) {
			// Do nothing and return null.
		} catch (IOException e) {
			// Do nothing and return null.
		}
		return name;
	}

	private UserProfile parse(StringReader src)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(src);
		int event = parser.getEventType();
		UserProfile userProfile = new UserProfile();
		// Walks events until the closing profile tag. Each username start tag overwrites name, so
		// the last one before that tag wins.
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("username")) {
					userProfile.name = parser.nextText();
				}
			} else if (event == XmlPullParser.END_TAG) {
				if (parser.getName().equals("profile")) {
					return userProfile;
				}
			}
			event = parser.next();
		}
		// Without a username tag the result is still a non-null profile whose name is null, and id
		// is never set.
		return userProfile;
	}
}
