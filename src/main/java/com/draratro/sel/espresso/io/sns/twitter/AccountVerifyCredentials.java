/*
 * Calls Twitter's account verify_credentials endpoint through the ServiceApi from the Twitter
 * singleton and returns an snsTwitterCredentials holding only screen_name. A null or empty reply
 * gives null. So does any JSONException while reading the object, which parseWOException turns
 * into a null result.
 */
package com.draratro.sel.espresso.io.sns.twitter;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsTwitterCredentials;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sns.ServiceApi;

import org.json.JSONException;

/** Wrapper Step 1. Instance **/
public class AccountVerifyCredentials 
{
    private final String LOGTAG = "AccountVerifyCredentials";
    private final String BASE_URI = "https://api.twitter.com/1.1/account/verify_credentials.json";

    AccountVerifyCredentials() {
    }

    private static class LazyHolder {
        /**
         * Built once by the JVM on the first getInstance call. The package-private constructor
         * still lets code in this package create other instances.
         */
        public static final AccountVerifyCredentials sINSTANCE = new AccountVerifyCredentials(); }
    
    public static AccountVerifyCredentials getInstance() { return LazyHolder.sINSTANCE;	} 
    
    /** Wrapper Step 2. Construct Url **/
    private Uri getUrl() {
        return Uri.parse(BASE_URI).buildUpon().build();
    }

    /** Wrapper Step 3. Request via the Twitter service **/
    public snsTwitterCredentials request() {
    	String jsondata = service().request(getUrl().toString());
        // No null check is needed here because parse itself returns null for a null or empty
        // string.
        return parseWOException(jsondata);
    }
    
    /** Wrapper Step 4. Parse **/
    private snsTwitterCredentials parseWOException(final String json) {
        snsTwitterCredentials credentials = null;
        try
        {
            credentials = parse(json);
        } catch (final JSONException localJSONException)
        {
        }
        return credentials;
    }
    
    private snsTwitterCredentials parse(final String json)
            throws JSONException
    {
        snsTwitterCredentials credentials;
        credentials = null;
        if (json != null && json.length() != 0) 
        {
            credentials = new snsTwitterCredentials();

            //User
            JSONObjectExt root = new JSONObjectExt (json);
            // Only screen_name is read. If getString throws, the half-filled object is discarded
            // and the caller gets null.
            credentials.screen_name = root.getString("screen_name");
        }
        return credentials;
    }

    /* Wrapper step 3, substep 1. Determine what kind of Service we need, in this case Twitter **/
    ServiceApi service() {
        return Twitter.getInstance().service();
    }
}
