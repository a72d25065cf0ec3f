package com.draratro.sel.espresso.io.sns.twitter;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.Tweet;
import com.draratro.sns.ServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches tweets. Requests use API 1.1 and need sign-in; the 1.0 URL is used only by
 * checkTwitterAPI1Deprecated.
 */
public class GetSearch {
    private final String LOGTAG = "TwitterGetSearch";
    private final String BASE_URI_1_0 = "http://search.twitter.com/search.json";
    private final String BASE_URI_1_1 = "https://api.twitter.com/1.1/search/tweets.json";

    GetSearch() {
    }

    /** Step 1. Singleton **/
    private static class LazyHolder {
        public static final GetSearch sINSTANCE = new GetSearch();
    }
    public static GetSearch getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /** Step 2. Construct Url **/
    private Uri getUrl_api_1_0(String q) {

        Uri.Builder builder = Uri.parse(BASE_URI_1_0).buildUpon();
        builder.appendQueryParameter("q", q);
        // 1.0 takes the result count as rpp and 1.1 takes it as count; both ask for 100.
        builder.appendQueryParameter("rpp", "100");

        return builder.build();
    }

    private Uri getUrl_api_1_1(String q) {

        Uri.Builder builder = Uri.parse(BASE_URI_1_1).buildUpon();
        builder.appendQueryParameter("q", q);
        builder.appendQueryParameter("count", "100");

        return builder.build();
    }

    /**
     * this method executes the basic request to the Twitter API and returns a List of Tweets objects encapsulating
     * the result
     * NOTE: this method uses the URL of Twitter API v1.1 and therefore returns null when the user is not signed in
     *
     * @param q the query to perform
     * @return the list of Tweets objects encapsulating the result of the query
     */
    public List<Tweet> request(String q) {
        List<Tweet> result = null;

        // When not signed in, no request is made and null is returned; there is no fall back to
        // 1.0.
        if (service().isSignedIn())
        {
            String json = this.service().request(getUrl_api_1_1(q).toString(), "GET");

            // json may be null here; the parsers then return null.
            result = parseWOException(json);
        }
        return result;
    }

    /**
     * this method parses the JSON returned by the Twitter API, using the v1.0 format when the user
     * is not signed in and the v1.1 format otherwise
     *
     * @param json the json to parse
     * @return the list of Tweets objects encapsulating the result of the query, or null on error
     */
    private List<Tweet> parseWOException(String json) {
        List<Tweet> result = null;
        try
        {
            // Sign-in is checked again here. If it changed after the request, a 1.1 reply goes to
            // parse_1_0, which lacks "results" and yields null.
            if (!service().isSignedIn())
            {
                result = parse_1_0(json);
            }
            else {
                result = parse_1_1(json);
            }
        } catch (final JSONException localJSONException)
        {
        }
        return result;
    }

    /**
     * the method parses the JSON for the twitter API using version 1.0 and creates a
     * List of Tweets object specifying the results
     *
     * @param json the json arrived from Twitter service
     * @return  the list of Tweet objects with the result of the query
     * @throws JSONException
     */
    private List<Tweet> parse_1_0(String json)
            throws JSONException
    {
        List<Tweet> result;
        result = null;

        if (json != null && json.length() != 0)
        {
            result = new ArrayList<Tweet>();

            JSONObject root = new JSONObject(json);
            JSONArray results = root.getJSONArray("results");

            for (int i = 0; i < results.length(); i++)
            {
                JSONObject jitem = results.getJSONObject(i);

                Tweet item = new Tweet();
                item.created_at = jsonGetString(jitem, "created_at");
                item.from_user = jsonGetString(jitem, "from_user");
                item.from_user_id = jsonGetString(jitem, "from_user_id"); //numerical
                item.from_user_name = jsonGetString(jitem, "from_user_name");
                item.profile_image_url = jsonGetString(jitem, "profile_image_url");
                item.text = jsonGetString(jitem, "text");

                // Entries with null text or starting with "RT @" are dropped, so the list can hold
                // fewer than 100 items even for a full page.
                if ((item.text != null) && !(item.text.startsWith("RT @"))) {  //filter retweets
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * the method parses the JSON for the twitter API using version 1.1 and creates a
     * List of Tweets object specifying the results
     *
     * @param json the json arrived from Twitter service
     * @return  the list of Tweet objects with the result of the query
     * @throws JSONException
     */
    private List<Tweet> parse_1_1(String json)
            throws JSONException
    {
        List<Tweet> result;
        result = null;

        if (json != null && json.length() != 0)
        {
            result = new ArrayList<Tweet>();

            JSONObject root = new JSONObject(json);
            // 1.1 puts tweets under "statuses" and user data under "user"; from_user maps to
            // screen_name and from_user_id to id_str.
            JSONArray results = root.getJSONArray("statuses");

            for (int i = 0; i < results.length(); i++)
            {
                JSONObject jitem = results.getJSONObject(i);

                Tweet item = new Tweet();
                item.created_at = jsonGetString(jitem, "created_at");

                //status body
                item.text = jsonGetString(jitem, "text");

                // user related fields
                if (jitem.has("user")) {
                    JSONObject juser = jitem.getJSONObject("user");
                    item.from_user = jsonGetString(juser, "screen_name");
                    item.from_user_id = jsonGetString(juser, "id_str");
                    item.from_user_name = jsonGetString(juser, "name");
                    item.profile_image_url = jsonGetString(juser, "profile_image_url");
                }

                if ((item.text != null) && !(item.text.startsWith("RT @"))) {  //filter retweets
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * api to get a key from the JSON object and check if it's null
     *
     * @param jitem            the JSON object to check
     * @param key              the key to retrieve
     * @return                 the retrieved String or null if some problem arose
     */
    private String jsonGetString (JSONObject jitem, String key)
    {
        String result = null;

        // isNull is true for both a missing key and an explicit JSON null, so neither reaches
        // getString.
        if ((jitem != null) && !jitem.isNull(key)) {
            try {
                result = jitem.getString( key );
            }
            catch (JSONException e) {
            }
        }

        return result;
    }

    /** Twitter Service API call which executes the basic request to twitter
     * NOTE: in this case the ServiceApi we are using is Twitter
     *
     * @return the Twitter service API
     */
    ServiceApi service() {
        return Twitter.getInstance().service();
    }

    /**
     *  Simple test for the availability of Twitter API v1.0
     */
    public boolean checkTwitterAPI1Deprecated (){
        boolean deprecated = false;
        String q = "friends";
        // Sent unsigned, so this check does not depend on the user being signed in.
        String json = this.service().request(getUrl_api_1_0(q).toString(), "GET_UNSIGNED");
        // No reply or unparsable JSON counts as not deprecated; only a JSON object without
        // "results" returns true.
        if ((json != null) && (json.length() != 0) ) {
            try {
                JSONObject root = new JSONObject(json);
                deprecated = !root.has("results");  //the key "results" is present only in the 1.0 version
            }
            catch (JSONException e){
            }
        }
        return deprecated;
    }
}
