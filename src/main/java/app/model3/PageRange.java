/*
 * Describes a page of results as a start index and a count. They are serialized under the short
 * keys "stIdx" and "cnt" rather than the field names, so these keys must change together in both
 * methods.
 */
package app.model3;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class PageRange {
    public Integer startIndex;
    public Integer count;

    public static class PageRangeJsonAdapter implements JsonSerializer2<PageRange> {
        public static final PageRangeJsonAdapter INSTANCE = new PageRangeJsonAdapter();

        @Override
        public PageRange fromJson(JSONObject jsonObject) {
            if (jsonObject == null) return null;
            PageRange range = new PageRange();
            range.startIndex = JsonUtils.getIntOrDefault(jsonObject, "stIdx", 0);
            // Without a "cnt" key the count falls back to 100, and the start index falls back to
            // 0. An empty JSON object therefore reads as a range starting at 0 with a count of
            // 100.
            range.count = JsonUtils.getIntOrDefault(jsonObject, "cnt", 100);
            return range;
        }

        @Override
        public JSONObject toJson(PageRange object) {
            if (object == null) return null;
            JSONObject json = new JSONObject();
            JsonUtils.putInteger(json, "stIdx", object.startIndex);
            JsonUtils.putInteger(json, "cnt", object.count);
            return json;
        }
    }
}
