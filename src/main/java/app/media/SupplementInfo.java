/*
 * Holds a state string plus supplements given both as an array and as a single string, and
 * converts them to and from JSON. state is read and written with the required get/put calls, while
 * the other two keys use the optional variants with null as fallback. Null input to either method
 * returns null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class SupplementInfo {
    public String state;
    public String[] supplements;
    public String supplement;

    // Json Serializer
    public static class SupplementInfoJson implements JsonSerializer2<SupplementInfo> {
        public static final SupplementInfoJson INSTANCE = new SupplementInfoJson();

        @Override
        public SupplementInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            SupplementInfo object = new SupplementInfo();
            object.state = JsonUtils.getString(json, "state");
            // The array falls back to null, so an absent key leaves supplements null rather than
            // an empty array; code iterating it has to check for null first.
            object.supplements =
                    JsonUtils.optStringArray(json, "supplements", null);
            object.supplement =
                    JsonUtils.optString(json, "supplement", null);
            return object;
        }

        @Override
        public JSONObject toJson(SupplementInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "state", object.state);
            JsonUtils.putOptStringArray(json, "supplements", object.supplements);
            JsonUtils.putOptString(json, "supplement", object.supplement);
            return json;
        }
    }
}
