/*
 * Maps a duration given as fractional seconds, as whole milliseconds and as a pts string to and
 * from JSON.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class Duration {
	public Double durationSec;
	public Integer durationMsec;
	public String pts;

	public static class DurationJsonMapper implements JsonSerializer2<Duration> {
		public static final DurationJsonMapper INSTANCE = new DurationJsonMapper();
		@Override
		public Duration fromJson(JSONObject j) {
			if (j == null) return null;
			Duration v = new Duration();
			// The seconds and milliseconds keys are read independently with -1.0 and -1 as
			// defaults; neither is derived from the other. A payload holding only durationMsec
			// 1500 leaves durationSec at -1.0, not 1.5.
			v.durationSec = JsonUtils.getDouble(j, "durationSec", -1.0);
			v.durationMsec = JsonUtils.getInt(j, "durationMsec", -1);
			v.pts = JsonUtils.getString(j, "pts", null);
			return v;
		}
		@Override
		public JSONObject toJson(Duration v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putDouble(j, "durationSec", v.durationSec);
			JsonUtils.putInt(j, "durationMsec", v.durationMsec);
			JsonUtils.putString(j, "pts", v.pts);
			return j;
		}
	}
}
