/*
 * Wraps a single uri string and converts it to and from an org.json JSONObject under the key "uri"
 * using JsonUtils getString and putString. The serializer keeps no fields, so the shared INSTANCE
 * is reused, and null input returns null in both directions.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class UriInfo {
    public String uri;

    public static class UriInfoSerializer implements JsonSerializer2<UriInfo> {
        public static final UriInfoSerializer INSTANCE = new UriInfoSerializer();

        @Override
        public UriInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            UriInfo instance = new UriInfo();
            instance.uri = JsonUtils.getString(json, "uri");
            return instance;
        }

        @Override
        public JSONObject toJson(UriInfo instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "uri", instance.uri);
            return json;
        }
    }
}
