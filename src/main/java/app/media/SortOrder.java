/*
 * Holds a sort key and direction as plain strings. A singleton mapper converts it to and from
 * JSONObject and returns null for null input.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class SortOrder {
    public String key;
    public String order;

    public static class SortOrderJson implements JsonSerializer2<SortOrder> {
        public static final SortOrderJson INSTANCE = new SortOrderJson();

        @Override
        public SortOrder fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            SortOrder sortOrder = new SortOrder();
            // Both keys use the required get accessor with no default, and the direction string is
            // stored as given without checks.
            sortOrder.key = JsonUtils.getString(json, "key");
            sortOrder.order = JsonUtils.getString(json, "order");
            return sortOrder;
        }

        @Override
        public JSONObject toJson(SortOrder sortOrder) {
            if (sortOrder == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // The write side uses the matching required put form for both fields.
            JsonUtils.putString(json, "key", sortOrder.key);
            JsonUtils.putString(json, "order", sortOrder.order);
            return json;
        }
    }
}
