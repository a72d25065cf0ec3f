/*
 * Wraps one boxed Boolean named status and converts it to and from an org.json JSONObject under
 * the key "status" via JsonUtils. The field-less serializer is shared through INSTANCE, and a null
 * argument in either direction yields null.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class StatusFlag {
    /**
     * Boxed, so it may hold null besides true and false.
     */
    public Boolean status;

    public static class StatusFlagSerializer implements JsonSerializer2<StatusFlag> {
        public static final StatusFlagSerializer INSTANCE = new StatusFlagSerializer();

        @Override
        public StatusFlag fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            StatusFlag instance = new StatusFlag();
            instance.status = JsonUtils.getBoolean(json, "status");
            return instance;
        }

        @Override
        public JSONObject toJson(StatusFlag instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putBoolean(json, "status", instance.status);
            return json;
        }
    }
}
