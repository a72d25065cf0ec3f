/*
 * Bundles a search: keyword filters, a time period and a list of named parameters. Its mapper
 * passes each part to the singleton mapper of that type, using optional lookups throughout. A
 * missing key in the JSON, or a null field in the object, stays null in the result.
 */
package app.media;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class SearchQuery {

    public FilterSpec keywords;
    public TimeRange2 period;
    public ParamEntry[] params;

    public static class SearchQueryJson implements JsonSerializer2<SearchQuery> {

        public static final SearchQueryJson INSTANCE = new SearchQueryJson();

        @Override
        public SearchQuery fromJson(JSONObject json) {
            if (json == null) { return null; }

            SearchQuery query = new SearchQuery();
            // A missing "keywords" or "period" key gives a null object, and each nested mapper
            // returns null for it.
            query.keywords = FilterSpec.FilterSpecJsonMapper.INSTANCE.fromJson(JsonUtils.optJSONObject(json, "keywords", null));
            query.period = TimeRange2.TimeRangeJson.INSTANCE.fromJson(JsonUtils.optJSONObject(json, "period", null));

            List<ParamEntry> entries =
                    JsonUtils.fromJsonArray(JsonUtils.optJSONArray(json, "params", null),
                          ParamEntry.ParamEntryJson.INSTANCE);
            // Converts the parameter list to an exactly sized array; a missing "params" key leaves
            // params null.
            query.params = entries == null ? null : entries.toArray(new ParamEntry[entries.size()]);

            return query;
        }

        @Override
        public JSONObject toJson(SearchQuery query) {
            if (query == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            JsonUtils.putOptJSONObject(json, "keywords", FilterSpec.FilterSpecJsonMapper.INSTANCE.toJson(query.keywords));
            JsonUtils.putOptJSONObject(json, "period", TimeRange2.TimeRangeJson.INSTANCE.toJson(query.period));
            // Converts the params array back with the same ParamEntryJson mapper used by fromJson.
            JsonUtils.putOptJSONArray(json, "params", JsonUtils.toJsonArray(query.params, ParamEntry.ParamEntryJson.INSTANCE));
            return json;
        }
    }

}
