/*
 * Resolves several Twitter users in one users/lookup call and returns them in a map keyed by
 * lowercased id or screen name. getUrl decides from the first entry whether the whole list is
 * numeric ids or screen names. It records that choice in parameter_user_id, which parse later
 * reads to pick each map key. request is synchronized so that concurrent calls cannot change this
 * shared flag between building the URL and parsing the reply. Empty input, a null response or a
 * JSON error all give null.
 */
package com.draratro.sel.espresso.io.sns.twitter;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsTweetUsersShowResult;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import java.util.HashMap;

import org.json.JSONException;

/**
 * This is a representative of the users/lookup rest api.
 *
 */
public class GetUsersLookup {
    private final String LOGTAG = "TwitterGetUsersLookup";
    private final String BASE_URI = "https://api.twitter.com/1.1/users";
	
	// Instance here
	private static class LazyHolder {
		public static final GetUsersLookup sINSTANCE = new GetUsersLookup();
	}
	
	GetUsersLookup() {}
	
	public static GetUsersLookup getInstance () {
		return LazyHolder.sINSTANCE;
	}
	
    private Uri getUrl(String [] id) {
    	Uri.Builder builder = Uri.parse(BASE_URI).buildUpon().appendPath("lookup.json");
    	// All entries are joined with commas into one parameter, so a single request covers the
    	// whole array.
    	String mergedIds = StringUtils.join(",", id);
		
    	// Check whether the parameter is a user_id or a screen_name.
    	if (StringUtils.isInteger(id[0])) {
    		parameter_user_id = true;
    		builder.appendQueryParameter("user_id", mergedIds);
		} else {
			parameter_user_id = false;
			builder.appendQueryParameter("screen_name", mergedIds);
		}
    	return builder.build();
    }
	private boolean parameter_user_id = false;
		
    public synchronized HashMap<String, snsTweetUsersShowResult> request(String[] id) {
    	
    	HashMap<String, snsTweetUsersShowResult> results = null;
    	 // This check must come before getUrl, which reads id[0] and would fail on an empty array.
    	 if (id == null || id.length == 0) return null;
    	    	 
		String response = service().request(getUrl(id).toString());
		if (response != null)
			results = parseWOException(response);
		
		return results;
    }

    private HashMap<String, snsTweetUsersShowResult> parseWOException(String response) {
    	HashMap<String, snsTweetUsersShowResult> r = null;
        try {
            r = parse(response);
        } catch (JSONException e) {
        }
        return r;
    }
    
    private HashMap<String, snsTweetUsersShowResult> parse(String response) throws JSONException {
        if (response == null || response.length() == 0) return null;

        HashMap<String, snsTweetUsersShowResult> results = new HashMap<String, snsTweetUsersShowResult>();

		JSONArrayExt jsonArray = new JSONArrayExt(response);
		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObjectExt json = jsonArray.getJSONObject(i);
			if (json == null) continue;
			
			snsTweetUsersShowResult r = new snsTweetUsersShowResult();
			r.id = json.getString("id");
			r.name = json.getString("name");
			r.followers_count = json.getString("followers_count");
			r.screen_name = json.getString("screen_name");
			
			// Users lacking an id or screen name are skipped because either may be needed as the
			// map key.
			if(r.id == null || r.screen_name == null) continue;
			// The key matches the kind of value the caller sent, lowercased, so callers should
			// lowercase their own ids before looking up; a repeated key keeps the last user
			// parsed.
			if (parameter_user_id)
				results.put(r.id.toLowerCase(), r);
			else
				results.put(r.screen_name.toLowerCase(), r);
		}
		for (String key : results.keySet()) {
			snsTweetUsersShowResult value = results.get(key);
		}
        return results;
    }

    ServiceApi service() {
        return Twitter.getInstance().service();
    }
}
