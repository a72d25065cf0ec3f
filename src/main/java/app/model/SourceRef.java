/*
 * Holds a single source string and converts it to and from JSON under the key "source". The shared
 * INSTANCE serializer returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class SourceRef {


    public String source;

    public static class SourceRefSerializer implements JsonSerializer<SourceRef> {
        public static final SourceRefSerializer INSTANCE = new SourceRefSerializer();

        @Override
        public SourceRef fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            SourceRef sourceRef = new SourceRef();
            // The only field, read with getString and no default.
            sourceRef.source = JsonUtils.getString(jsonObject, "source");

            return sourceRef;
        }

        @Override
        public JSONObject toJson(SourceRef sourceRef) {
            if (sourceRef == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "source", sourceRef.source);

            return jsonObject;
        }
    }
}
