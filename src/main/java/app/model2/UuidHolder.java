/*
 * Wraps a single uuid string and converts it to and from JSON under the key "uuid" through the
 * converter's shared instance.
 */
package app.model2;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class UuidHolder {
    public String uuid;

    public static class UuidHolderConverter implements JsonSerializer2<UuidHolder> {
        public static final UuidHolderConverter INSTANCE = new UuidHolderConverter();

        @Override
        public UuidHolder fromJson(JSONObject object) {
            UuidHolder target = null;
            // A null JSON object yields null instead of an empty holder.
            if (null != object) {
                target = new UuidHolder();
                target.uuid = JsonUtils.getString(object, "uuid");
            }
            return target;
        }

        @Override
        public JSONObject toJson(UuidHolder object) {
            JSONObject target = null;
            // Null in gives null out; the key matches the one read in fromJson.
            if (null != object) {
                target = new JSONObject();
                JsonUtils.putString(target, "uuid", object.uuid);
            }
            return target;
        }
    }
}
