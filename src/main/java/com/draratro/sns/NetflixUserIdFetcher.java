/*
 * Requests the current-user resource as XML and derives a user id from the href of its first link
 * element by stripping a fixed users prefix. NetflixUsername then passes that id to
 * NetflixUserNameFetcher.
 */
package com.draratro.sns;

import android.net.Uri;

import com.draratro.oauth.Oauth;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class NetflixUserIdFetcher {

	private static final String BASE_URI = "http://api-public.netflix.com/users/current";
	// Prefix stripped from the href to obtain the user id
	private static final String USERS_URI = "http://api-public.netflix.com/users/";
	final NetflixUsername username;

	NetflixUserIdFetcher(NetflixUsername username){
		this.username = username;
	}

	private Uri getUrl() {
		Uri.Builder urlBuilder = Uri.parse(BASE_URI).buildUpon();
		return urlBuilder.build();
	}

	public String get(Oauth oauth) {
		String url = getUrl().toString();
		String response = oauth.request(url);
		// Unlike the other lookups, the raw response is parsed without checkOauthError. A null
		// response gives null without creating a reader.
		String userId = response == null ? null
				: parseWOException(new StringReader(response));
		return userId;
	}
	
	private String parseWOException(StringReader src) {
		String userId = null;
		try {
			userId = parse(src);
		} catch (XmlPullParserException e) {
			// Do nothing and return null.
		} catch (IOException e) {
			// Do nothing and return null.
		}
		return userId;
	}

	private String parse(StringReader src)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(src);
		int event = parser.getEventType();
		
		String href = null;
		// The loop ends at the first closing link tag, so only the first link's href counts.
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("link")) {
					href = parser.getAttributeValue(null, "href");
				}
			} else if (event == XmlPullParser.END_TAG) {
				if (parser.getName().equals("link")) {
					break;
				}
			}
			event = parser.next();
		}

		String userId;
		// When href contains USERS_URI, the id is everything after that prefix's length. For
		// example, USERS_URI followed by abc gives abc. Otherwise the whole href is returned.
		if(null == href) userId = null;
		else if(href.contains(USERS_URI)) userId = href.substring(USERS_URI.length());
		else userId = href;
		
		return userId;
	}
}
