/*
 * Pairs a uuid with a message text and converts them to and from JSON under keys of the same names
 * through a single shared converter instance.
 */
package app.model2;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class MessageInfo {
    public String uuid;
    public String message;

    public static class MessageInfoConverter implements JsonSerializer2<MessageInfo> {
        public static final MessageInfoConverter INSTANCE = new MessageInfoConverter();

        @Override
        public MessageInfo fromJson(JSONObject object) {
            MessageInfo target = null;
            // A null JSON object gives a null result; otherwise both fields are read with no
            // defaults.
            if (null != object) {
                target = new MessageInfo();
                target.uuid = JsonUtils.getString(object, "uuid");
                target.message = JsonUtils.getString(object, "message");
            }
            return target;
        }

        @Override
        public JSONObject toJson(MessageInfo object) {
            JSONObject target = null;
            // Null in gives null out, and the keys mirror fromJson so a round trip keeps both
            // fields.
            if (null != object) {
                target = new JSONObject();
                JsonUtils.putString(target, "uuid", object.uuid);
                JsonUtils.putString(target, "message", object.message);
            }
            return target;
        }
    }
}
