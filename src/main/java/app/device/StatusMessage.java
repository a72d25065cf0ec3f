/*
 * Wraps one status string and converts it to and from an org.json JSONObject under the key
 * "status" with getString and putString. StatusFlag uses the same key for a Boolean, but this type
 * stores the value as text. The shared INSTANCE serializer has no state and maps null to null.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class StatusMessage {
    public String status;

    public static class StatusMessageSerializer implements JsonSerializer2<StatusMessage> {
        public static final StatusMessageSerializer INSTANCE = new StatusMessageSerializer();

        @Override
        public StatusMessage fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            StatusMessage instance = new StatusMessage();
            instance.status = JsonUtils.getString(json, "status");
            return instance;
        }

        @Override
        public JSONObject toJson(StatusMessage instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "status", instance.status);
            return json;
        }
    }
}
