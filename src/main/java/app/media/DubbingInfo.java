/*
 * Converts dubbing-related state to and from JSON: an enabled flag and other flags kept as
 * strings, plus two counts. Numbers are read with -1 defaults and strings with null. Both mapper
 * methods return null for a null argument.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class DubbingInfo {
	public String isEnabled;
	public Integer remainingCount;
	public String encryptionDubbing;
	public String isAwmScreeningNecessary;
	public Integer titleCount;

	public static class DubbingInfoJsonMapper implements JsonSerializer2<DubbingInfo> {
		public static final DubbingInfoJsonMapper INSTANCE = new DubbingInfoJsonMapper();
		@Override
		public DubbingInfo fromJson(JSONObject j) {
			if (j == null) return null;
			DubbingInfo v = new DubbingInfo();
			v.isEnabled = JsonUtils.getString(j, "isEnabled", null);
			// remainingCount and titleCount use -1 as their default, which tells a missing count
			// apart from a real zero.
			v.remainingCount = JsonUtils.getInt(j, "remainingCount", -1);
			// The JSON key is spelled encriptionDubbing while the field is encryptionDubbing.
			// toJson uses the same key string, so a value read here is written back under the key
			// it came from.
			v.encryptionDubbing = JsonUtils.getString(j, "encriptionDubbing", null);
			v.isAwmScreeningNecessary = JsonUtils.getString(j, "isAwmScreeningNecessary", null);
			v.titleCount = JsonUtils.getInt(j, "titleCount", -1);
			return v;
		}
		@Override
		public JSONObject toJson(DubbingInfo v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putString(j, "isEnabled", v.isEnabled);
			JsonUtils.putInt(j, "remainingCount", v.remainingCount);
			JsonUtils.putString(j, "encriptionDubbing", v.encryptionDubbing);
			JsonUtils.putString(j, "isAwmScreeningNecessary", v.isAwmScreeningNecessary);
			JsonUtils.putInt(j, "titleCount", v.titleCount);
			return j;
		}
	}
}
