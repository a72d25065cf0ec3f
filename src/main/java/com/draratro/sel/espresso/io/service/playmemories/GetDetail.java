/*
 * Fetches one item through the Service that Sns returns for "playmemories" and maps the JSON
 * object in the reply to a Message. get() passes the guid straight through as the request target.
 * Because parseWOException swallows JSON errors, a null return covers an empty response as well as
 * malformed JSON.
 */
package com.draratro.sel.espresso.io.service.playmemories;

import android.os.Bundle;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDetail {

    private Bundle getParams() {
        return new Bundle();
    }

    public Message get(String guid) {
        String response = service().request(guid, "GET", getParams());
        return parseWOException(response);
    }

    private Message parseWOException(String response) {
        Message context = null;
        try {
            context = parse(response);
        } catch (JSONException e) {
        }
        return context;
    }

    private Message parse(String response) throws JSONException {
        Message context = null;
        if (response == null || response.length() == 0) {
            return context;
        }
        JSONObject object = new JSONObject(response);
        if (object != null) {
            context = new Message();
            // The null fallback leaves a field null when its key is absent, instead of the empty
            // string the one-argument optString would give.
            context.setId(object.optString("Id", null));
            context.setTitle(object.optString("Name", null));
            context.setThumbnail(object.optString("Url", null));
            context.setLink(object.optString("LibraryUrl", null));
            context.setDescription(object.optString("Caption", null));
            context.setDate(object.optString("DateCreated", null));
        }
        return context;
    }

    Service service() {
        return Sns.getInstance().service("playmemories");
    }
}
