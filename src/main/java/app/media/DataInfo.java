/*
 * Wraps one string, dataScheme, and maps it to and from JSON under the same key name. Either
 * mapper method returns null when given null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class DataInfo {
	public String dataScheme;

	/**
	 * Kept as a shared INSTANCE so callers such as the media item mapper need not build their own.
	 */
	public static class DataInfoJsonMapper implements JsonSerializer2<DataInfo> {
		public static final DataInfoJsonMapper INSTANCE = new DataInfoJsonMapper();
		@Override
		public DataInfo fromJson(JSONObject j) {
			if (j == null) return null;
			DataInfo v = new DataInfo();
			v.dataScheme = JsonUtils.getString(j, "dataScheme", null);
			return v;
		}
		@Override
		public JSONObject toJson(DataInfo v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putString(j, "dataScheme", v.dataScheme);
			return j;
		}
	}
}
