/*
 * Carries the parameters of a browse call and converts them to and from a JSONObject: a uri, a
 * paging window, type and filter lists, target, view, sort and search. The nested mapper reads
 * each key with a default. It hands the sort and search sub-objects to their own singleton mappers
 * and writes the same keys back in the same order, so the two methods must be kept in step.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;
import app.media.SearchQuery.SearchQueryJson;
import app.media.SortOrder.SortOrderJson;

public class BrowseRequest {
	public String uri;
	public Integer startIndex;
	public Integer count;
	public String[] types;
	public String target;
	public String view;
	public SortOrder sort;
	public SearchQuery search;
	public String[] filters;

	/**
	 * Shared through INSTANCE. The mapper holds no state of its own, so one instance serves every
	 * call.
	 */
	public static class BrowseRequestJsonMapper implements JsonSerializer2<BrowseRequest> {
		public static final BrowseRequestJsonMapper INSTANCE = new BrowseRequestJsonMapper();
		@Override
		public BrowseRequest fromJson(JSONObject j) {
			if (j == null) return null;
			BrowseRequest v = new BrowseRequest();
			v.uri = JsonUtils.getString(j, "uri", null);
			// The wire keys are shortened and differ from the field names: stIdx, cnt, type and
			// filter. fromJson and toJson must use the same key strings, or a value read under one
			// key is written under another.
			v.startIndex = JsonUtils.getInt(j, "stIdx", 0);
			// The paging defaults passed here are 0 for stIdx and 50 for cnt. An empty object {}
			// is therefore meant to read as start 0, count 50.
			v.count = JsonUtils.getInt(j, "cnt", 50);
			v.types = JsonUtils.getStringArray(j, "type", null);
			v.target = JsonUtils.getString(j, "target", "");
			v.view = JsonUtils.getString(j, "view", "");
			// Sort and search are fetched with a null default and handed to their own mappers,
			// which receive null when the key is absent.
			v.sort = SortOrderJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "sort", null));
			v.search = SearchQueryJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "search", null));
			v.filters = JsonUtils.getStringArray(j, "filter", null);
			return v;
		}
		@Override
		public JSONObject toJson(BrowseRequest v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			JsonUtils.putString(j, "uri", v.uri);
			JsonUtils.putInt(j, "stIdx", v.startIndex);
			JsonUtils.putInt(j, "cnt", v.count);
			JsonUtils.putStringArray(j, "type", v.types);
			JsonUtils.putString(j, "target", v.target);
			JsonUtils.putString(j, "view", v.view);
			JsonUtils.putJsonObject(j, "sort", SortOrderJson.INSTANCE.toJson(v.sort));
			JsonUtils.putJsonObject(j, "search", SearchQueryJson.INSTANCE.toJson(v.search));
			JsonUtils.putStringArray(j, "filter", v.filters);
			return j;
		}
	}
}
