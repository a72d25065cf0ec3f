/*
 * Fetches one Twitter user through the users/show endpoint. request builds the URL, sends it
 * through the shared service from Twitter and parses the JSON body into a snsTweetUsersShowResult.
 * The result holds the id, name, screen name and follower count. A null response, an empty body or
 * a JSON error makes the call return null instead of throwing.
 */
package com.draratro.sel.espresso.io.sns.twitter;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsTweetUsersShowResult;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import org.json.JSONException;

/**
 * This is a representative of the users/show rest api.
 *
 */
public class GetUsersShow {
    private final String LOGTAG = "TwitterGetUsersShow";
    private final String BASE_URI = "https://api.twitter.com/1.1/users";

	// Instance here
	private static class LazyHolder {
		public static final GetUsersShow sINSTANCE = new GetUsersShow();
	}
	
	GetUsersShow() {}
	
	public static GetUsersShow getInstance () {
		return LazyHolder.sINSTANCE;
	}
	
    private Uri getUrl(String id) {
    	Uri.Builder builder = Uri.parse(BASE_URI).buildUpon().appendPath("show.json");
    	// Check whether the parameter is a user_id or a screen_name.
    	if (StringUtils.isInteger(id)){
    		builder.appendQueryParameter("user_id", id);
    	} else {
    		builder.appendQueryParameter("screen_name", id);
    	}

    	return builder.build();
    }
	
    public snsTweetUsersShowResult request(String id) {
		final String result = service().request(getUrl(id).toString());
		if (result == null)
			return null;
		return parseWOException(result);
    }

    private snsTweetUsersShowResult parseWOException(String response) {
    	snsTweetUsersShowResult r = null;
        try {
            r = parse(response);
        } catch (JSONException e) {
        }
        return r;
    }
    
    private snsTweetUsersShowResult parse(String response) throws JSONException {
    	if (response == null || response.length() == 0) return null;

    	// The body is parsed as a single user object, unlike users/lookup, which returns an array.
    	JSONObjectExt json = new JSONObjectExt(response);
    	snsTweetUsersShowResult r = new snsTweetUsersShowResult();
        r.followers_count = json.getString("followers_count");
        r.id = json.getString("id");
        r.name = json.getString("name");
        r.screen_name = json.getString("screen_name");

        return r;
    }

    ServiceApi service() {
        return Twitter.getInstance().service();
    }
}
