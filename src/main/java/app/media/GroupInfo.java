/*
 * Maps a group's id and name to and from JSON, each read with a null default. The media item
 * mapper uses it for each element of its groupInfo array.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class GroupInfo {
	public String id;
	public String name;

	public static class GroupInfoJsonMapper implements JsonSerializer2<GroupInfo> {
		public static final GroupInfoJsonMapper INSTANCE = new GroupInfoJsonMapper();
		@Override
		public GroupInfo fromJson(JSONObject j) {
			if (j == null) return null;
			GroupInfo v = new GroupInfo();
			v.id = JsonUtils.getString(j, "id", null);
			v.name = JsonUtils.getString(j, "name", null);
			return v;
		}
		@Override
		public JSONObject toJson(GroupInfo v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putString(j, "id", v.id);
			JsonUtils.putString(j, "name", v.name);
			return j;
		}
	}
}
