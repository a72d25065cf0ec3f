/*
 * Wraps a single count value in an object and converts it to and from JSON under the key "count".
 * The stateless serializer is shared through INSTANCE, and both directions return null for null
 * input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class CountResult {

    public Integer count;

    public static class CountResultSerializer implements JsonSerializer<CountResult> {
        public static final CountResultSerializer INSTANCE = new CountResultSerializer();

        @Override
        public CountResult fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            CountResult result = new CountResult();
            // The count is read with getInt and no default, and it is stored as an Integer.
            result.count = JsonUtils.getInt(jsonObject, "count");

            return result;
        }

        @Override
        public JSONObject toJson(CountResult item) {
            if (item == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putInt(jsonObject, "count", item.count);

            return jsonObject;
        }
    }
}
