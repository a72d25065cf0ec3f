/*
 * Fetches several Youku videos by id in one request and returns them as a map from video id to
 * Message. get() joins the ids into a single query parameter and sends an unsigned GET through the
 * "youku" Service. parse then reads each entry, including its description and large thumbnail,
 * into a Message. JSON errors are swallowed, so a null map can mean an empty response, a missing
 * "videos" array, or bad JSON.
 */
package com.draratro.sel.espresso.io.service.youku;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.util.HashMap;

import org.json.JSONException;

public class GetVideosShowBatch {
	private final String BASE_URI = "https://openapi.youku.com/v2/videos/show_batch.json";

	/**
	 * Null or empty input returns an empty map without any request; otherwise the result can be
	 * null.
	 */
	public HashMap<String, Message> get(String[] values) {
		if ((values == null) || (values.length == 0))
			return new HashMap<String, Message>();
		return parseWOException(service().request(getUrl(values).toString(), "GET_UNSIGNED", getParams()));

	}

	private Uri getUrl(String[] values) {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		// The ids are joined with a comma separator, so {"a","b"} gives the value "a,b".
		builder.appendQueryParameter("video_ids", StringUtils.join(",", values));
		return builder.build();
	}

	private Bundle getParams() {
		return new Bundle();
	}

	private HashMap<String, Message> parse(String response) throws JSONException {
		/*
		 * JSON format:
		 *   {
		 *     "videos": [{
		 *       "id": ...,
		 *       "title": ...,
		 *       "link": ...,
		 *       "bigThumbnail": ...,
		 *       "description": ...,
		 *       "published": ...
		 *     }]
		 *   }
		 */

		HashMap<String, Message> list = null;

		if ((response != null) && (response.length() != 0)) {
			JSONObjectExt jobj = new JSONObjectExt(response);

			JSONArrayExt videos = jobj.getJSONArray("videos");

			if (videos != null) {
				list = new HashMap<String, Message>();

				for (int i = 0; i < videos.length(); ++i) {
					JSONObjectExt video = videos.getJSONObject(i);
					if (video != null) {
						Message message = new Message();
						message.setId(video.getString("id"));
						message.setTitle(video.getString("title"));
						// Unlike the category query, this reads the "bigThumbnail" field rather
						// than "thumbnail".
						message.setThumbnail(video.getString("bigThumbnail"));
						message.setDescription(video.getString("description"));
						message.setLink(video.getString("link"));
						message.setDate(video.getString("published"));

						// Entries are keyed by id, so a repeated id keeps the later entry and the
						// map size can be below the array length.
						list.put(message.getId(), message);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Turns any JSONException into a null result.
	 */
	private HashMap<String, Message> parseWOException(String response) {
		HashMap<String, Message> list = null;
		try {
			list = parse(response);
		} catch (JSONException e) {
		}
		return list;
	}

	Service service() {
		return Sns.getInstance().service("youku");
	}

}
