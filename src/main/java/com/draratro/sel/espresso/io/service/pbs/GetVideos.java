/*
 * Requests a page of videos from a JSON web endpoint, signed with OAuth, and turns each result
 * into a Message. get() builds the GET request from getUrl() and getParams(), signs it through an
 * OAuth service held in a static field, sends it and hands the body to parseWOException.
 * parseWOException turns any JSON error into null. parse() copies id, air date, title and long
 * description, then picks one download link and one thumbnail per video. A null return covers no
 * body, bad JSON or a missing results array; an empty array gives an empty list.
 */
package com.draratro.sel.espresso.io.service.pbs;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.Service;
import com.draratro.sel.espresso.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.PbsApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class GetVideos {

    /**
     * Built on the first signRequest call and then reused by every GetVideos instance.
     */
    private static OAuthService service = null;

    private final String BASE_URI = "http://api.pbs.org/cove/v1/videos/";

    /*
     * Builds the URL of the videos endpoint
     */
    private Uri getUrl() {
        Uri.Builder b = Uri.parse(BASE_URI).buildUpon();
        return b.build();
    }

    /*
     * Query parameters
     */
    private Bundle getParams() {
        Bundle params = new Bundle();
        // fields names the two arrays, associated_images and mediafiles, that parse() reads for
        // each result.
        params.putString("limit_stop", "20");
        params.putString("fields", "associated_images,mediafiles");
        return params;
    }

    /**
     * Signs an HTTP request with the application credentials.
     * 
     * @param request the OAuth request
     */
    private void signRequest(OAuthRequest request) {
        if (service == null) {
            service = new ServiceBuilder().provider(PbsApi.class)
                    .apiKey("YOUR_PBS_API_KEY")
                    .apiSecret("YOUR_PBS_API_SECRET").debug().build();
        }
        // No access token is passed; only the key and secret configured on the service are
        // supplied.
        service.signRequest(null, request);
    }

    /*
     * Returns a list of recent feeds
     */
    public List<Message> get() {
        List<Message> feeds = null;

        OAuthRequest request = new OAuthRequest(Verb.GET, getUrl().toString());

        // Parameters are added before signRequest so they are part of the request when it is
        // signed.
        for (String key : getParams().keySet()) {
            request.addQuerystringParameter(key, getParams().getString(key));
        }
        signRequest(request);
        // send() blocks the calling thread until the response arrives, so get() belongs off the
        // Android main thread.
        String response = request.send().getBody();
        if (response != null) {
            feeds = parseWOException(response);
        }

        return feeds;
    }

    private List<Message> parseWOException(String response) {
        List<Message> feeds = null;
        try {
            feeds = parse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feeds;
    }

    private List<Message> parse(String response) throws JSONException {
        List<Message> feeds = null;
        if (response == null || response.length() == 0) {
            return feeds;
        }
        JSONObject allObject = new JSONObject(response);
        // optJSONArray gives null when results is absent or not an array, so parse returns null
        // rather than an empty list.
        JSONArray objects = allObject.optJSONArray("results");
        if (objects != null) {
            feeds = new ArrayList<Message>();
            for (int ix = 0; ix < objects.length(); ix++) {
                JSONObject object = objects.optJSONObject(ix);
                if (object != null) {
                    Message feed = new Message();
                    feed.setId(object.optString("guid"));
                    feed.setDate(object.optString("airdate"));
                    feed.setTitle(object.optString("title"));
                    feed.setDescription(object.optString("long_description"));
                    // The last usable download URL wins
                    JSONArray links = object.optJSONArray("mediafiles");
                    // The literal "null" check is needed because optString turns a JSON null into
                    // that text. For example, URLs "a", "", "b" set the link to a and then to b,
                    // and a video with no usable URL keeps no link.
                    if (links != null && links.length() > 0) {
                        for (int kx = 0; kx < links.length(); kx++) {
                            JSONObject linkItem = links.optJSONObject(kx);
                            String videoUrl = linkItem.optString("video_download_url");
                            if (videoUrl != null && !videoUrl.isEmpty() && !videoUrl.equals("null")) {
                                feed.setLink(videoUrl);
                            }
                        }
                    }

                    // Pick the image closest to the ideal size
                    JSONArray images = object.optJSONArray("associated_images");
                    // An image is taken only if its diff is strictly below the running best, which
                    // starts at Service.getBaseDiff(). If no image gets below that bound, the
                    // thumbnail stays unset.
                    int best_diff = Service.getBaseDiff();
                    if (images != null && images.length() > 0) {
                        for (int kx = 0; kx < images.length(); kx++) {
                            JSONObject imageItem = images.optJSONObject(kx);
                            JSONObject imageType = imageItem.optJSONObject("type");
                            if (imageType != null) {
                                if (imageItem != null) {
                                    int width =
                                            StringUtils.parseInt(imageType.optString("width"));
                                    int heigth =
                                            StringUtils.parseInt(imageType.optString("height"));
                                    String thumb = imageItem.optString("url");
                                    int diff = Service.getDiffFromIdeal(width, heigth);
                                    // Strict comparison keeps the earliest of equal diffs: for 40,
                                    // 15, 15 the second image replaces the first and the third is
                                    // ignored.
                                    if (diff < best_diff) {
                                        if (thumb != null) {
                                            feed.setThumbnail(thumb);
                                            best_diff = diff;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Added even when no link or thumbnail was found.
                    feeds.add(feed);
                }
            }
        }
        return feeds;
    }
}
