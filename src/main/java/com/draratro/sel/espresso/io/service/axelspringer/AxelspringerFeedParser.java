/*
 * Turns partner feed data into Message objects, either from a raw JSON string holding a "feeds"
 * array or from a playlist ResultArray of the metadata API. Both paths build one Message per feed
 * or playlist with its id, title, small channel image and genre id. Both take the description and
 * small thumbnail from the first video only. On failure the string parser returns null (empty
 * input, no feeds, any missing key), while the ResultArray parser returns an empty list and skips
 * absent parts.
 */
package com.draratro.sel.espresso.io.service.axelspringer;

import android.text.TextUtils;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.common.Playlist;
import com.draratro.csx.meta.entity.common.PlaylistImage;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.entity.video.WorkImage;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.txp.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Partner feed parser
 */
public class AxelspringerFeedParser {

    private static final String TAG = AxelspringerFeedParser.class.getSimpleName();

    /**
     * These are the key names of the JSON feed format. CATEGORY_ID_KEY and CHANNEL_ID_KEY share
     * the value "id" but are read from different objects: the category inside extras, and the feed
     * itself.
     */
    private static final String FEEDS_KEY = "feeds";
    private static final String EXTRAS_KEY = "extras";
    private static final String CATEGORY_KEY = "category";
    private static final String CATEGORY_ID_KEY = "id";
    private static final String PLAYLIST_KEY = "playlist";
    private static final String PLAYLIST_IMAGE_URL_KEY = "image_urls";
    private static final String PLAYLIST_IMAGE_SMALL_KEY = "small";
    private static final String PLAYLIST_TITLE_KEY = "title";
    private static final String PLAYLIST_VIDEOS_KEY = "videos";
    private static final String CHANNEL_ID_KEY = "id";
    private static final String CHANNEL_TITLE_KEY = "title";
    private static final String CHANNEL_IMAGE_URL_KEY = "image_urls";
    private static final String CHANNEL_IMAGE_SMALL_KEY = "small";

    /**
     * Parsing JSON Object string, to List of Message
     */
    public static List<Message> parse(final String json) {

        DevLog.d(TAG, "start to parse");

        DevLog.d(TAG, "==========================================");
        DevLog.d(TAG, "" + json);
        DevLog.d(TAG, "==========================================");

        // TextUtils.isEmpty covers both null and a zero-length string; either returns null, not an
        // empty list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<Message> list = new ArrayList<>();

        try {
            JSONObject jroot = new JSONObject(json);
            // getJSONArray throws JSONException when "feeds" is absent or not an array, and the
            // catch below turns that into a null result.
            JSONArray feds = jroot.getJSONArray(FEEDS_KEY);

            if (feds == null || feds.length() == 0) {
                return null;
            }

            for (int i = 0, n = feds.length(); i < n; i++) {

                JSONObject fed = feds.getJSONObject(i);
                Message msg = new Message();

                // getString and getJSONObject throw when a key is missing. So one incomplete feed
                // aborts the whole parse, and the feeds already collected are dropped.
                msg.setId(fed.getString(CHANNEL_ID_KEY));
                msg.setTitle(fed.getString(CHANNEL_TITLE_KEY));
                JSONObject imgObj = fed.getJSONObject(CHANNEL_IMAGE_URL_KEY);
                if (imgObj != null && imgObj.has(CHANNEL_IMAGE_SMALL_KEY)) {
                    msg.setChannelThumbnail(imgObj.getString(CHANNEL_IMAGE_SMALL_KEY));
                }

                JSONObject extras = fed.getJSONObject(EXTRAS_KEY);
                JSONObject category = extras.getJSONObject(CATEGORY_KEY);
                String categoryId = category.getString(CATEGORY_ID_KEY);

                // Only the category id is stored as the genre; the second argument is always empty
                // on this path.
                msg.setGenre(categoryId, "");

                JSONObject pla = extras.getJSONObject(PLAYLIST_KEY);
                JSONArray jsonArray = pla.getJSONArray(PLAYLIST_VIDEOS_KEY);

                if (jsonArray != null && jsonArray.length() >= 1) {

                    // Only the first video of the playlist supplies the description and thumbnail;
                    // the other videos are ignored.
                    JSONObject video = jsonArray.getJSONObject(0);

                    if (video != null) {
                        msg.setDescription(video.getString(PLAYLIST_TITLE_KEY));

                        JSONObject imgObj2 = video.getJSONObject(PLAYLIST_IMAGE_URL_KEY);
                        if (imgObj2 != null && imgObj2.has(PLAYLIST_IMAGE_SMALL_KEY)) {
                            msg.setThumbnail(imgObj2.getString(PLAYLIST_IMAGE_SMALL_KEY));
                        }
                    }
                }
                list.add(msg);
            }

        } catch (JSONException JSONE) {

            DevLog.e(TAG, "[JSONException] : " + JSONE.getMessage());

            return null;
        }

        DevLog.d(TAG, "end to parse");

        return list;
    }

    /**
     * Converting a playlist result array, to List of Message
     */
    public static List<Message> parse(final ResultArray<Playlist<Work>> resultArray) {

        List<Message> list = new ArrayList<>();

        // Never returns null: a null result array or a null item list yields an empty list.
        if (resultArray == null || resultArray.items == null) {
            return list;
        }

        for (Playlist<Work> playlist : resultArray.items) {

            Message msg = new Message();

            msg.setId(playlist.id);
            msg.setTitle(playlist.name);
            // The deep link object is serialized to a string by ObjectSerializer and stored as the
            // message link, which the JSON path never sets.
            msg.setLink(ObjectSerializer.serialize(playlist.deepLink));

            if (playlist.images != null) {
                for (PlaylistImage workImage : playlist.images) {
                    // Each SMALL image overwrites the previous one, so when a playlist has several
                    // SMALL entries the last one wins.
                    if (workImage.size == ImageSizeType.SMALL) {
                        msg.setChannelThumbnail(workImage.url);
                    }
                }
            }

            // Only the first genre's id is kept; with no genres the genre stays unset.
            if (playlist.genres != null && playlist.genres.size() >= 1) {
                msg.setGenre(playlist.genres.get(0).id, "");
            }

            List<Work> videos = playlist.items;

            if (videos != null && videos.size() >= 1) {

                // A null first work leaves the description and thumbnail unset, but the message is
                // still added below.
                Work work = videos.get(0);

                if (work != null) {
                    msg.setDescription(work.name);
                    if (work.images != null) {
                        for (WorkImage workImage : work.images) {
                            if (workImage.size == ImageSizeType.SMALL) {
                                msg.setThumbnail(workImage.url);
                            }
                        }
                    }
                }
            }

            list.add(msg);
        }

        return list;
    }
}
