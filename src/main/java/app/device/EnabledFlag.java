/*
 * Wraps a single boxed Boolean under the JSON key "enabled" and converts it to and from an
 * org.json JSONObject through JsonUtils. The serializer has no state and is shared via INSTANCE,
 * and null input gives null output.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class EnabledFlag {
    /**
     * Boxed type, so null is possible in addition to true and false.
     */
    public Boolean enabled;

    public static class EnabledFlagSerializer implements JsonSerializer2<EnabledFlag> {
        public static final EnabledFlagSerializer INSTANCE = new EnabledFlagSerializer();

        @Override
        public EnabledFlag fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            EnabledFlag instance = new EnabledFlag();
            instance.enabled = JsonUtils.getBoolean(json, "enabled");
            return instance;
        }

        @Override
        public JSONObject toJson(EnabledFlag instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putBoolean(json, "enabled", instance.enabled);
            return json;
        }
    }
}
