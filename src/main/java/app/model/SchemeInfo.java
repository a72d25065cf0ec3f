/*
 * Holds a single scheme string and converts it to and from JSON under the key "scheme". The shared
 * INSTANCE serializer returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class SchemeInfo {

    public String scheme;

    public static class SchemeInfoSerializer implements JsonSerializer<SchemeInfo> {
        public static final SchemeInfoSerializer INSTANCE = new SchemeInfoSerializer();

        @Override
        public SchemeInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            SchemeInfo info = new SchemeInfo();
            // The only field, read with getString and no default.
            info.scheme = JsonUtils.getString(jsonObject, "scheme");

            return info;
        }

        @Override
        public JSONObject toJson(SchemeInfo info) {
            if (info == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "scheme", info.scheme);

            return jsonObject;
        }
    }
}
