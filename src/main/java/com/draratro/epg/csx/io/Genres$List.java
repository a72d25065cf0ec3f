/*
 * Fetches the genre list from the CSX configuration/getparameter endpoint with type=category and
 * turns the JSON reply into a GenreFeed. execute() takes the reply text from executeRequest() and
 * hands it to parseReply, which rethrows any JSON error as EpgException.
 */
package com.draratro.epg.csx.io;

import android.util.Log;

import com.draratro.epg.Epg$Genres$List;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.GenreFeed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Genres$List extends Request implements Epg$Genres$List {

    Genres$List(Csx csx) {
        super(csx);
    }

    @Override
    public GenreFeed execute() throws EpgException {
        String reply = executeRequest();
        if (Csx.debug()) {
            Log.e(Genres.TAG, "reply:" + reply);
        }
        return parseReply(reply);
    }

    private GenreFeed parseReply(String reply) throws EpgException {

        GenreFeed feed = new GenreFeed();
        try {
            JSONObject jsonReply = new JSONObject(reply);
            JSONArray array = Util.getJSONArray(jsonReply, KEY_LIST);
            // A missing list yields an empty feed. An entry is skipped when either its id or its
            // value comes back null, so an entry with only an id adds no genre.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String id = Util.getString(jsonObject, KEY_ID);
                String value = Util.getString(jsonObject, KEY_VALUE);
                if (id != null && value != null) {
                    Genre genre = new Genre(id, value);
                    feed.genres().add(genre);
                }
            }
        } catch (JSONException e) {
            if (Csx.debug()) {
                e.printStackTrace();
            }
            throw new EpgException(e);
        }

        return feed;
    }

    @Override
    protected String query() {
        String queryTerm = csx().uri() + "configuration/getparameter?ak=" + csx().key()
                + "&type=category";
        if (Csx.debug()) {
            // Only this query log masks the key as ak=***; the reply log in execute() prints the
            // reply as received.
            Log.e(Genres.TAG, "query:" + queryTerm.replace("ak=" + csx().key(), "ak=***"));
        }
        return queryTerm;
    }

    private static final String KEY_LIST = "list";

    private static final String KEY_ID = "id";

    private static final String KEY_VALUE = "value";

}
