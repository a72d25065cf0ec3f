/*
 * Single entry point for the Twitter operations, each one delegated to a singleton request class.
 * service supplies the proxy that all of those classes send their HTTP calls through. The user
 * lookup, friend id and activity methods first require the proxy to report a signed-in session and
 * return null otherwise. Credential verification and status posting are passed straight through
 * without that check. makeHashTag is a static helper that turns arbitrary text into a tag string.
 */
package com.draratro.sel.espresso.io.sns.twitter;

import android.annotation.SuppressLint;

import com.draratro.sel.espresso.io.sns.Sns.snsTweetUsersShowResult;
import com.draratro.sel.espresso.io.sns.Sns.snsTwitterActivityVolume;
import com.draratro.sel.espresso.io.sns.Sns.snsTwitterCredentials;
import com.draratro.sel.espresso.io.sns.csxproxy.CsxTwitter;
import com.draratro.sns.ServiceApi;

import java.util.HashMap;
import java.util.List;

/**
 * This class provides access to the Twitter API.<br>
 */
public class Twitter {
	
	// Field for LOG
	private final String LOGTAG = "Twitter";

    // singleton holder with lazy loading
    private static class LazyHolder {
    	public static final Twitter sINSTANCE = new Twitter();
    }
    
	Twitter() {} 
	
    public static Twitter getInstance() {
    	return LazyHolder.sINSTANCE;
    }

    /**
     * Returns the default service API (the CSX Twitter proxy).
     */
     ServiceApi service() {
         // Every request class calls this through Twitter.getInstance().service(), so changing it
         // redirects all of their traffic.
         return CsxTwitter.getInstance();
     }
    
	public snsTweetUsersShowResult getUsersShowResult(String id) {
		    if (!service().isSignedIn())
		    	return null;
	        return GetUsersShow.getInstance().request(id);
	}
	
	public List<String> getFriendsIds () {
		    if (!service().isSignedIn())
		    	return null;
	        return GetFriendsIds.getInstance().request();
	}
	
	public snsTwitterCredentials getAccountVerifyCredentials() {
		    return AccountVerifyCredentials.getInstance().request();
	}
	
	public boolean postStatusUpdate(String status, String hashTag) {
    	// Unlike the read methods, posting skips the sign-in check and leaves it to the service
    	// call.
    	return StatusUpdate.getInstance().request(status, hashTag);
 	}
 
	public HashMap<String, snsTweetUsersShowResult> getUsersLookup(String[] id) {
		if (!service().isSignedIn())
	    	return null;
		return GetUsersLookup.getInstance().request(id);
    }
     
	public snsTwitterActivityVolume getTwitterActivityVolume(String query) {
		    if (!service().isSignedIn())
		    	return null;
	        return GetTwitterActivityVolume.getInstance().request(query);
	}

    /**
     * Lowercases the string and strips everything but letters and digits.
     */
    @SuppressLint("DefaultLocale")
    public static String makeHashTag(String src) {
        // Example: "Café Time!" becomes "cafétime". \p{L} and \p{N} keep letters and digits from
        // any script, and a null src throws NullPointerException.
        return src.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
