/*
 * Answers Twitter 1.1 REST requests through a CSX proxy. request matches the URL against the
 * regexes from loadAPIsMaps to find an API name, then Csxnize renames and converts the parameters
 * using the maps from loadParametersMaps. The API name and parameters are sent in a "ctvtwitter"
 * envelope, and the "twitter-data"/"data" part of the reply is converted back by UnCsxnize using
 * the tag maps from loadRespTagsMaps. An unrecognised URL or missing data yields null.
 * CsxAdapter.load fills the maps lazily on the first conversion, and getInstance returns a single
 * instance.
 */
package com.draratro.sel.espresso.io.sns.csxproxy;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sns.ServiceApi;
import com.draratro.tvsideview.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CsxTwitter extends CsxAdapter implements ServiceApi {

    private static final String TAG = CsxTwitter.class.getSimpleName();

    private static class LazyHolder {
        public static final CsxTwitter sINSTANCE = new CsxTwitter();
    }

    public static CsxTwitter getInstance() {
        return LazyHolder.sINSTANCE;
    }

    CsxTwitter() {
    }

    @Override
    protected void loadAPIsMaps() {
        Logger.debug(TAG, "loadAPIsMaps");
        // Each key is a regex matched against the whole URL with String.matches; the trailing (.*)
        // lets query strings follow, and the unescaped dots match any character.
        addAPI("^(http|https)://api.twitter.com/1.1/account/verify_credentials.json(.*)", "VerifyCredentials");             //   GET account/verify_credentials
        addAPI("^(http|https)://api.twitter.com/1.1/friends/ids.json(.*)", "GetFriends");                                   //   GET friends/ids
        addAPI("^(http|https)://api.twitter.com/1.1/search/tweets.json(.*)", "SearchTweets");                               //   GET search/tweets
        addAPI("^(http|https)://api.twitter.com/1.1/users/search.json(.*)", "SearchUsers");                                 //   GET user/search
        addAPI("^(http|https)://api.twitter.com/1.1/users/lookup.json(.*)", "LookupUsers");                                 //   GET user/lookup
        addAPI("^(http|https)://api.twitter.com/1.1/users/show.json(.*)", "ShowUser");                                      //   GET user/show
        addAPI("^(http|https)://api.twitter.com/1.1/statuses/update.json(.*)", "UpdateStatus");                             //   POST statuses/update
    }

    @Override
    public boolean isSignedIn() {
        // Always false; sign-in state is not tracked here.
        return false;
    }

    @Override
    public String request(String url) {
        return request(url, "GET", null);
    }

    @Override
    public String request(String url, String requestMethod) {
        return request(url, requestMethod, null);
    }

    @Override
    public String request(String url, String requestMethod, Bundle params) {
        Bundle bundle = Utils.getAllBundle(url, params);

        // Feasibility check
        String csap = convertUrl2Api(url);
        // An unknown URL returns null before any proxy call; otherwise the API name selects the
        // API-specific parameter mappings.
        return csap == null ? null : execute(csap, Csxnize(bundle, csap));
    }

    //
    // Execute Tweet API
    //
    protected String execute(String apiName, Bundle param) {
        // apiName is added to the JSON after the converted parameters.
        JSONObjectExt jsonParam = Utils.convertBundle2Json(param);
        jsonParam.put("apiName", apiName);

        JSONObject res = executeCsxTw(jsonParam);

        if (res == null) {
            return null;
        }

        // The reply is expected as {"twitter-data":{"data":...}}; data that is neither an object
        // nor an array gives null.
        JSONObject jsonObject = res.optJSONObject("twitter-data");
        if (jsonObject != null) {
            Object data = jsonObject.opt("data");
            if (data == null) {
                return null;
            }
            if (data instanceof JSONObject) {
                JSONObject json = UnCsxnize((JSONObject) data, apiName);
                if (json != null) {
                    return json.toString();
                }
            }
            if (data instanceof JSONArray) {
                JSONArray json = UnCsxnize((JSONArray) data, apiName);
                if (json != null) {
                    return json.toString();
                }
            }
        }
        return null;
    }

    protected JSONObject executeCsxTw(JSONObjectExt csxparam) {
        // Builds
        // {"input":{"type":"property","parameter":csxparam},"mediator":{"type":"ctvtwitter"}} and
        // sends it to the twitter proxy.
        JSONObjectExt cmd = new JSONObjectExt();
        cmd.put("type", "property");
        cmd.put("parameter", csxparam);
        JSONObjectExt mdt = new JSONObjectExt();
        mdt.put("type", "ctvtwitter");
        JSONObjectExt src = new JSONObjectExt();
        src.put("input", cmd);
        src.put("mediator", mdt);

        String k = src.toString();
        Logger.e(TAG, k + "");
        return CsxApi.request("com.draratro.csx.proxy.twitter", src);
    }

    @Override
    protected void loadParametersMaps() {
        Logger.debug(TAG, "loadParametersMaps");

        //   SearchTweet API Request parameters
        addParam("q", "search", "SearchTweets");                                                     //   SearchTweets : q string

        //   User API Lookup Method Request parameter
        addParam("user_id", "userIds", "LookupUsers");                                            //   LookupUsers : user_id comma separated long
        // With only the LookupUsers suffix, screen_name under ShowUser falls through to
        // camel-casing instead.
        addParam("screen_name", "screenNames", "LookupUsers");                                    //   LookupUsers : screen_name comma separated string

        //   User API UpdateStatus Method Request parameter
        addParam("status", "tweetText", "UpdateStatus");                                          //   UpdateStatus : tweetText string

        //   Generic API
        addParam("result_type", new ValueConverter() {
            @Override
            public String convert(String value) {
                return value.toUpperCase(Locale.US);
            }
        }, "SearchTweets");  //   SearchTweets : result type string
    }

    @Override
    protected void loadRespTagsMaps() {
        Logger.debug(TAG, "loadRespTagsMaps");

        // Response key "tweets" becomes "statuses" only for SearchTweets; other keys are passed
        // through Utils.deCamelCase.
        addTag("tweets", "statuses", "SearchTweets");                         //   SearchTweets Method Response tag

        // Registered without an API suffix, so it applies to every API. revertTagValue looks it up
        // by the original key "createdAt" and only for String values.
        addTag("createdAt", new ValueConverter() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public String convert(String value) {
                //
                //   "yyyy-MM-dd'T'HH:mm:ssZ" to Twitter "EEE MMM dd HH:mm:ss Z yyyy" format
                //
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                Date date;
                try {
                    // An input that does not match the ISO-like pattern with a numeric zone such
                    // as +0900 makes the converter return null.
                    date = dateFormat.parse(value);
                } catch (ParseException e) {
                    return null;
                }

                // Output uses the device's default time zone, and day and month names are always
                // in English.
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                return dateFormat2.format(date);
            }
        });

    }
}
