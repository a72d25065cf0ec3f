/*
 * Fetches a user resource by id as XML and builds a profile name from its first_name and last_name
 * elements joined by a space. Read or parse errors give null.
 */
package com.draratro.sns;

import android.net.Uri;

import com.draratro.oauth.Oauth;
import com.draratro.sns.Username.UserProfile;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class NetflixUserNameFetcher {

	private static final String BASE_URI = "http://api-public.netflix.com/users";
	final NetflixUsername username;

	NetflixUserNameFetcher(NetflixUsername username){
		this.username = username;
	}

	private Uri getUrl(String userId) {
		Uri.Builder urlBuilder = Uri.parse(BASE_URI).buildUpon();
		// The id becomes one encoded path segment under the users base, so characters such as a
		// slash do not add path levels.
		urlBuilder.appendPath(userId);
		return urlBuilder.build();
	}

	public UserProfile get(Oauth oauth, String userId) {
		
		String url = getUrl(userId).toString();
		String response = oauth.request(url);
		UserProfile profile = response == null ? null
				: parseWOException(new StringReader(response));
		return profile;
	}

	private UserProfile parseWOException(StringReader src) {
		UserProfile profile = null;
		try {
			profile = parse(src);
		} catch (XmlPullParserException e) {
			// Do nothing and return null.
		} catch (IOException e) {
			// Do nothing and return null.
		}
		return profile;
	}

	private UserProfile parse(StringReader src)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(src);
		int event = parser.getEventType();
		
		String firstName = null;
		String lastName = null;
		
		while (event != XmlPullParser.END_DOCUMENT) {
			// nextText leaves the parser on the matching end tag, so the following next() moves
			// past it.
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("first_name")) {
					firstName = parser.nextText();
				}
				if (parser.getName().equals("last_name")) {
					lastName = parser.nextText();
				}
			} else if (event == XmlPullParser.END_TAG) {
				// Parsing stops at the closing user tag, and anything after it is ignored.
				if (parser.getName().equals("user")) {
					break;
				}
			}
			event = parser.next();
		}

		UserProfile profile = new UserProfile();
		// Missing parts become empty and trim drops the extra space. First name Ann with no last
		// name gives Ann, and neither gives an empty name, never null.
		profile.name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
		
		return profile;
	}
}
