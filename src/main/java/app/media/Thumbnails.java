/*
 * Maps an image set to and from JSON: a list of ContentImage entries plus thumbnail, large and
 * small URLs. The list is converted through ContentImage's own mapper in both directions.
 */
package app.media;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;
import app.media.ContentImage.ContentImageJson;

public class Thumbnails {
	public ContentImage[] original;
	public String thumbnailUrl;
	public String largeUrl;
	public String smallUrl;

	public static class ThumbnailsJsonMapper implements JsonSerializer2<Thumbnails> {
		public static final ThumbnailsJsonMapper INSTANCE = new ThumbnailsJsonMapper();
		@Override
		public Thumbnails fromJson(JSONObject j) {
			if (j == null) return null;
			Thumbnails v = new Thumbnails();
			{
				// The original array goes through parseList with the ContentImage mapper. A null
				// list gives a null array, and a JSON array of four images gives a four-element
				// array.
				List<ContentImage> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "original", null), ContentImageJson.INSTANCE);
				v.original = _l == null ? null : _l.toArray(new ContentImage[_l.size()]);
			}
			// The three URL strings default to an empty string rather than null, unlike the image
			// array.
			v.thumbnailUrl = JsonUtils.getString(j, "thumbnailUrl", "");
			v.largeUrl = JsonUtils.getString(j, "largeUrl", "");
			v.smallUrl = JsonUtils.getString(j, "smallUrl", "");
			return v;
		}
		@Override
		public JSONObject toJson(Thumbnails v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			// Uses the same element mapper as fromJson so the array round-trips in matching form.
			JsonUtils.putJsonArray(j, "original", JsonUtils.toJsonArray(v.original, ContentImageJson.INSTANCE));
			JsonUtils.putString(j, "thumbnailUrl", v.thumbnailUrl);
			JsonUtils.putString(j, "largeUrl", v.largeUrl);
			JsonUtils.putString(j, "smallUrl", v.smallUrl);
			return j;
		}
	}
}
