/*
 * Posts a tweet through the statuses/update endpoint of the shared Twitter service. request puts
 * the text, plus an optional hashtag, into POST parameters and sends them to the fixed endpoint
 * URL. The return value reports only whether any response came back; the response body does not
 * affect it.
 */
package com.draratro.sel.espresso.io.sns.twitter;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sns.ServiceApi;

import org.json.JSONException;

/**
 * This is a representative of the statuses/update rest api.
 *
 */
public class StatusUpdate {
    private final String LOGTAG = StatusUpdate.class.getSimpleName();
    private final String BASE_URI = "https://api.twitter.com/1.1/statuses/update.json";
	
	// Instance here
	private static class LazyHolder {
		public static final StatusUpdate sINSTANCE = new StatusUpdate();
	}
	
	StatusUpdate() {}
	
	public static StatusUpdate getInstance () {
		return LazyHolder.sINSTANCE;
	}
	
    private Uri getUrl(String status, String hashTag) {
    	Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
    	// The status travels in the POST parameters, so the URL is just the endpoint with no query
    	// string.
    	return builder.build();
    }
	
    public boolean request(String status, String hashTag) {
    	Bundle params = new Bundle();
    	if (hashTag != null){
    		// With status Hello and hashTag coffee, the posted text is "Hello #coffee"; the caller
    		// supplies the tag without its hash sign.
    		params.putString("status", status + " #" + hashTag);
    	} else {
    		params.putString("status", status);
    	}
    	
		String response = service().request(getUrl(status, hashTag).toString(), "POST", params);
		// A null response means the post failed; any non-null body is counted as success.
		if (response == null)
			return false;

		parseWOException(response);
		
		return true;
    }

    private void parseWOException(String response) {
        try {
            parse(response);
        } catch (JSONException e) {
        }
    }
    
    private void parse(String response) throws JSONException {
    }

    ServiceApi service() {
        return Twitter.getInstance().service();
    }
}
