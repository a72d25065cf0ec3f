/*
 * Maps a filter made of an include list, an optional exclude list and an include type to and from
 * JSON. Both mapper methods return null for null input.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class FilterSpec {
	public String[] include;
	public String[] exclude;
	public String includeType;

	public static class FilterSpecJsonMapper implements JsonSerializer2<FilterSpec> {
		public static final FilterSpecJsonMapper INSTANCE = new FilterSpecJsonMapper();
		@Override
		public FilterSpec fromJson(JSONObject j) {
			if (j == null) return null;
			FilterSpec v = new FilterSpec();
			// include and includeType go through the require helpers with no default, and toJson
			// pairs them with the required put calls. exclude alone gets a null default.
			v.include = JsonUtils.requireStringArray(j, "include");
			v.exclude = JsonUtils.getStringArray(j, "exclude", null);
			v.includeType = JsonUtils.requireString(j, "includeType");
			return v;
		}
		@Override
		public JSONObject toJson(FilterSpec v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putRequiredStringArray(j, "include", v.include);
			JsonUtils.putStringArray(j, "exclude", v.exclude);
			JsonUtils.putRequiredString(j, "includeType", v.includeType);
			return j;
		}
	}
}
