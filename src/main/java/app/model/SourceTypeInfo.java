/*
 * Pairs a source with an optional type and converts them to and from JSON. "source" is read
 * without a default. "type" is read with an empty-string default. The shared INSTANCE returns null
 * for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class SourceTypeInfo {


    public String source;
    public String type;

    public static class SourceTypeInfoSerializer implements JsonSerializer<SourceTypeInfo> {
        public static final SourceTypeInfoSerializer INSTANCE = new SourceTypeInfoSerializer();

        @Override
        public SourceTypeInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            SourceTypeInfo item = new SourceTypeInfo();
            item.source = JsonUtils.getString(jsonObject, "source");
            // A missing "type" key gives an empty string.
            item.type = JsonUtils.optString(jsonObject, "type", "");

            return item;
        }

        @Override
        public JSONObject toJson(SourceTypeInfo item) {
            if (item == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "source", item.source);
            JsonUtils.putOptString(jsonObject, "type", item.type);

            return jsonObject;
        }
    }
}
