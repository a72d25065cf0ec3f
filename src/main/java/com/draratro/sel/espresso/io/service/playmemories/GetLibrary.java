/*
 * Requests the library endpoint through the Service that Sns returns for "playmemories" and
 * returns the entries of the reply's list array as strings. get() sends a GET with an empty
 * parameter Bundle, and parseWOException turns any JSONException into null.
 */
package com.draratro.sel.espresso.io.service.playmemories;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Executes the API call to playmemories
 */
public class GetLibrary {
    private final String BASE_URI = "http://ws.playmemoriesonline.com/api/2.5/library";

    private Uri getUrl() {
        Uri.Builder b = Uri.parse(BASE_URI).buildUpon();
        return b.build();
    }

    private Bundle getParams() {
        return new Bundle();
    }

    public List<String> get() {
        String response = service().request(getUrl().toString(), "GET", getParams());
        return parseWOException(response);
    }

    private List<String> parseWOException(String response) {
        List<String> context = null;
        try {
            context = parse(response);
        } catch (JSONException e) {
        }
        return context;
    }

    private List<String> parse(String response) throws JSONException {
        List<String> context = null;
        if (response == null || response.length() == 0) {
            return context;
        }

        JSONObject object = new JSONObject(response);
        JSONArray array = null;

        if (object != null) {
            // getJSONArray throws when list is absent or not an array; parseWOException swallows
            // that exception, so the caller gets null.
            array = object.getJSONArray("list");
            // An empty list also yields null rather than an empty ArrayList, so callers see the
            // same result as a failure.
            if (array == null || array.length() == 0) {
                return context;
            }
            context = new ArrayList<String>();
            for (int ix = 0; ix < array.length(); ix++) {
                context.add(array.getString(ix));
            }
        }
        return context;
    }

    Service service() {
        return Sns.getInstance().service("playmemories");
    }
}
