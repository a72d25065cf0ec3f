/*
 * Fetches Youku videos for one fixed query, the past week ordered by view count, and turns each
 * JSON entry into a Message. get() builds the URL, sends it through the "youku" Service as an
 * unsigned GET with an empty Bundle, and passes the raw text to parseWOException. A null result
 * covers several cases: an empty response, a missing "videos" array, or malformed JSON.
 */
package com.draratro.sel.espresso.io.service.youku;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetVideosByCategory {
	private final String BASE_URI = "https://openapi.youku.com/v2/videos/by_category.json";

	public List<Message> get() {
		return parseWOException(service().request(getUrl().toString(), "GET_UNSIGNED", getParams()));

	}

	private Uri getUrl() {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		// The period and sort order are fixed here, so every call asks for the same ranking;
		// callers cannot change them.
		builder.appendQueryParameter("period", "week");
		builder.appendQueryParameter("orderby", "view-count");
		return builder.build();
	}

	private Bundle getParams() {
		return new Bundle();
	}

	/**
	 * Returns null for a null or empty response, or when "videos" yields null. Otherwise it
	 * returns a list in response order, which may be empty, and skips null entries.
	 */
	private List<Message> parse(String response) throws JSONException {
		/*
		 * JSON format:
		 *   {
		 *     "videos": [{
		 *       "id": ...,
		 *       "title": ...,
		 *       "link": ...,
		 *       "thumbnail": ...,
		 *       "published": ...
		 *     }]
		 *   }
		 */

		List<Message> list = null;

		if ((response != null) && (response.length() != 0)) {
			JSONObjectExt jobj = new JSONObjectExt(response);

			JSONArrayExt videos = jobj.getJSONArray("videos");

			if (videos != null) {
				list = new ArrayList<Message>();

				for (int i = 0; i < videos.length(); ++i) {
					JSONObjectExt video = videos.getJSONObject(i);
					if (video != null) {
						Message message = new Message();
						message.setId(video.getString("id"));
						message.setTitle(video.getString("title"));
						message.setThumbnail(video.getString("thumbnail"));
						message.setLink(video.getString("link"));
						message.setDate(video.getString("published"));

						list.add(message);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Swallows JSONException so callers never see it, only a null list.
	 */
	private List<Message> parseWOException(String response) {
		List<Message> list = null;
		try {
			list = parse(response);
		} catch (JSONException e) {
		}
		return list;
	}

	/**
	 * The Sns singleton looks the service up again on each call.
	 */
	Service service() {
		return Sns.getInstance().service("youku");
	}

}
