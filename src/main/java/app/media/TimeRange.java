/*
 * Maps a start and end date-time string pair to and from JSON. The start is required and the end
 * is optional.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class TimeRange {
	public String startDateTime;
	public String endDateTime;

	public static class TimeRangeJsonMapper implements JsonSerializer2<TimeRange> {
		public static final TimeRangeJsonMapper INSTANCE = new TimeRangeJsonMapper();
		@Override
		public TimeRange fromJson(JSONObject j) {
			if (j == null) return null;
			TimeRange v = new TimeRange();
			// startDateTime goes through requireString with no default, and toJson pairs it with
			// putRequiredString. endDateTime falls back to null, so an open-ended range is
			// represented by a null end.
			v.startDateTime = JsonUtils.requireString(j, "startDateTime");
			v.endDateTime = JsonUtils.getString(j, "endDateTime", null);
			return v;
		}
		@Override
		public JSONObject toJson(TimeRange v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putRequiredString(j, "startDateTime", v.startDateTime);
			JsonUtils.putString(j, "endDateTime", v.endDateTime);
			return j;
		}
	}
}
