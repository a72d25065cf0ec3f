/*
 * Fetches the ids list from Twitter's friends/ids endpoint through the ServiceApi of the Twitter
 * singleton and returns the entries as strings in array order. A null or empty reply gives null,
 * and so does a JSONException while reading the root or the ids array. An empty ids array gives an
 * empty list.
 */
package com.draratro.sel.espresso.io.sns.twitter;

import android.net.Uri;

import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sns.ServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/** Wrapper Step 1. Instance **/
public class GetFriendsIds {
    private final String LOGTAG = "TwitterGetFriendsIds";
    private final String BASE_URI = "https://api.twitter.com/1.1/friends/ids.json";

    GetFriendsIds() {
    }

    private static class LazyHolder {
        public static final GetFriendsIds sINSTANCE = new GetFriendsIds();
    }
    
    public static GetFriendsIds getInstance() { return LazyHolder.sINSTANCE; }
    
    /** Wrapper Step 2. Construct Url **/
    private Uri getUrl() {
        return Uri.parse(BASE_URI).buildUpon().build();
    }

    /** Wrapper Step 3. Request via sns service **/
    public List<String> request() {    	
        final String jsondata =  this.service().request(getUrl().toString());
        
        // A null reply returns here before parsing. parse also checks for null and empty input, so
        // an empty string yields null as well.
        return (jsondata == null) ? null : parseWOException(jsondata);
    }
    
    /** Wrapper Step 4. Parse JSON from service request **/
    private List<String> parseWOException(final String jsondata) {
        List<String> ids = null;
        try {
            ids = parse(jsondata);
        }
        catch (final JSONException localJSONException) {
        }
        return ids;
    }
    
    private List<String> parse(final String json)
            throws JSONException
    {
        List<String> ids;
        ids = null;
        
        if (json != null && json.length() != 0) 
        {
            ids = new ArrayList<String>();
            JSONObjectExt root = new JSONObjectExt (json);
            JSONArrayExt results = root.getJSONArray("ids");
            
            for (int i = 0; i < results.length(); i++) 
            {
                // Entries for which getString returns null are skipped, so the list can be shorter
                // than the array. getString is called a second time to fetch the value that is
                // added.
                if (results.getString(i) != null ) {
                	ids.add(results.getString(i));
                }
            }
        }
        
        return ids;
    }

    /* Wrapper step 3, substep 1. Determine what kind of Service we need, in this case Twitter **/
    ServiceApi service() {
        return Twitter.getInstance().service();
    }
}
