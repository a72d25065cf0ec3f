/*
 * Maps a two-field record, a boxed flag "bundled" and a string "type", to and from an org.json
 * JSONObject through the JsonUtils helpers. The nested serializer has no fields, so the shared
 * INSTANCE can be reused, and each direction returns null when given null.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class BundleInfo {
    /**
     * Boxed Boolean, so the field can hold null as well as true or false.
     */
    public Boolean bundled;
    public String type;

    public static class BundleInfoSerializer implements JsonSerializer2<BundleInfo> {
        public static final BundleInfoSerializer INSTANCE = new BundleInfoSerializer();

        @Override
        public BundleInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            BundleInfo instance = new BundleInfo();
            instance.bundled = JsonUtils.getBoolean(json, "bundled");
            instance.type = JsonUtils.getString(json, "type");
            return instance;
        }

        @Override
        public JSONObject toJson(BundleInfo instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putBoolean(json, "bundled", instance.bundled);
            JsonUtils.putString(json, "type", instance.type);
            return json;
        }
    }
}
