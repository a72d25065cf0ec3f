/*
 * Estimates how active a search topic is on Twitter from how far apart its most recent tweets were
 * posted. request builds a search URL with getUrl and sends it through the shared service from
 * Twitter. It then hands the body to parse through parseWOException, which turns JSON errors into
 * null. parse reads only the first and last statuses, via parseTweet, and averages the gap between
 * them over the whole page. Any missing data, unparsable date or too-short list yields null
 * instead of a result.
 */
package com.draratro.sel.espresso.io.sns.twitter;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.Tweet;
import com.draratro.sel.espresso.io.sns.Sns.snsTwitterActivityVolume;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sns.ServiceApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * This is a representative of the search/tweets rest api.
 *
 */
public class GetTwitterActivityVolume {
    private final String LOGTAG = "TwitterGetSearch";
    private final String BASE_URI = "https://api.twitter.com/1.1/search/tweets.json";

    // Instance here
    private static class LazyHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and JVM class
         * initialisation guarantees exactly one instance without explicit locking.
         */
        public static final GetTwitterActivityVolume sINSTANCE = new GetTwitterActivityVolume();
    }

    GetTwitterActivityVolume() {}

    public static GetTwitterActivityVolume getInstance () {
        return LazyHolder.sINSTANCE;
    }

    private Uri getUrl(String query) {
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
        builder.appendQueryParameter("q", query );
        // At most ten statuses are asked for, which caps how many gaps parse averages over.
        builder.appendQueryParameter("count", "10");
        builder.appendQueryParameter("include_entities", "false");
        // note: 'result_type' can be 'recent' and 'popular'.
        // a popular status could be older, considered 'not active'.
        builder.appendQueryParameter("result_type", "recent");
        return builder.build();
    }

    public snsTwitterActivityVolume request(String query) {
        String response = service().request(
                getUrl(query).toString(), "GET");
        return parseWOException(response);
    }

    private snsTwitterActivityVolume parseWOException(String response) {
        try {
            return parse(response);
        } catch (JSONException e) {
        }
        return null;
    }

    private snsTwitterActivityVolume parse(String response) throws JSONException {
        // An absent or empty body is treated as no result rather than handed to the JSON parser.
        if (response == null || response.length() == 0) return null;

        JSONObjectExt json = new JSONObjectExt(response);
        JSONArrayExt statuses = json.getJSONArray("statuses");
        // At least two statuses are required because the average divides by length minus one; a
        // single status would divide by zero.
        if (statuses == null || statuses.length() <= 1) return null;

        // Index 0 is taken as the newest status and the last index as the oldest, so the time
        // difference below comes out positive.
        Tweet recentTweet = parseTweet(statuses.getJSONObject(0));
        Tweet earliestTweet = parseTweet(statuses.getJSONObject(statuses.length() - 1));

        Calendar recentTime = Calendar.getInstance();
        Calendar earliestTime = Calendar.getInstance();

        // example: "created_at" : "Sun Apr 05 21:10:34 +0000 2015",
        final SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        if (recentTweet.created_at == null || earliestTweet.created_at == null)
            return null;

        try {
            recentTime.setTime(sf.parse(recentTweet.created_at));
            earliestTime.setTime(sf.parse(earliestTweet.created_at));
        } catch (ParseException e) {
            return null;
        }
        // The millisecond difference is divided as a long before becoming a double, so partial
        // seconds are dropped; for example, 1999 ms gives 1.
        double diff_second = (recentTime.getTimeInMillis() - earliestTime.getTimeInMillis())/1000;

        // Example: ten statuses whose newest is 21:10:34 and oldest 21:01:34 give 540 seconds over
        // 9 gaps, which is 60 seconds per tweet.
        double average_time_diff = diff_second/(statuses.length() - 1);

        // Clamping to one second keeps the interval at least 1 when every tweet shares the same
        // second or the difference is negative.
        if( average_time_diff < 1.0 ) average_time_diff = 1.0;

        // The result carries the status count and the average interval in whole seconds, truncated
        // by the int cast.
        snsTwitterActivityVolume r = new snsTwitterActivityVolume(statuses.length(),
                (int)average_time_diff);

        return r;
    }

    /**
     * Copies the tweet's own fields and, only when a user object is present, the author fields;
     * parse itself reads only created_at.
     */
    private Tweet parseTweet(JSONObjectExt json) {
        Tweet tweet = new Tweet();
        tweet.created_at = json.getString("created_at");
        tweet.text = json.getString("text");

        if (!json.has("user"))
            return tweet;
        JSONObjectExt userJSON = json.getJSONObject("user");
        tweet.from_user = userJSON.getString("screen_name");
        tweet.from_user_id = userJSON.getString("id_str");
        tweet.from_user_name = userJSON.getString("name");
        tweet.profile_image_url = userJSON.getString("profile_image_url");
        return tweet;
    }

    ServiceApi service() {
        return Twitter.getInstance().service();
    }
}
