/*
 * Maps a summary text and an optional detail text to and from JSON. The two fields go through
 * different helper pairs.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class Description {
	public String summary;
	public String detail;

	public static class DescriptionJsonMapper implements JsonSerializer2<Description> {
		public static final DescriptionJsonMapper INSTANCE = new DescriptionJsonMapper();
		@Override
		public Description fromJson(JSONObject j) {
			if (j == null) return null;
			Description v = new Description();
			// summary is read through requireString with no default, unlike detail. toJson mirrors
			// this with putRequiredString, so the two keys are handled differently when absent.
			v.summary = JsonUtils.requireString(j, "summary");
			v.detail = JsonUtils.getString(j, "detail", null);
			return v;
		}
		@Override
		public JSONObject toJson(Description v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putRequiredString(j, "summary", v.summary);
			JsonUtils.putString(j, "detail", v.detail);
			return j;
		}
	}
}
