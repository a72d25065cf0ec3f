/*
 * Holds a named parameter with a list of string values. A singleton mapper converts it to and from
 * JSONObject and returns null for null input.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ParamEntry {
    public String name;
    public String[] values;

    public static class ParamEntryJson implements JsonSerializer2<ParamEntry> {

        public static final ParamEntryJson INSTANCE = new ParamEntryJson();

        @Override
        public ParamEntry fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            ParamEntry entry = new ParamEntry();
            // Both keys use the required get accessors with no default, unlike the optional
            // lookups used by most other mappers here.
            entry.name = JsonUtils.getString(json, "name");
            entry.values = JsonUtils.getStringArray(json, "values");
            return entry;
        }

        @Override
        public JSONObject toJson(ParamEntry entry) {
            if (entry == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            // The mirrored required put forms write name and values straight from the fields.
            JsonUtils.putString(json, "name", entry.name);
            JsonUtils.putStringArray(json, "values", entry.values);
            return json;
        }
    }

}
