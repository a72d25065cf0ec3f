/*
 * Holds a broadcast type and spec version and converts them to and from JSON under keys of the
 * same names through a shared converter instance. Both fields use the plain string get and put
 * calls, with no defaults.
 */
package app.model2;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class BroadcastInfo {
    public String broadcastType;
    public String specVersion;

    public static class BroadcastInfoConverter implements JsonSerializer2<BroadcastInfo> {
        public static final BroadcastInfoConverter INSTANCE = new BroadcastInfoConverter();

        @Override
        public BroadcastInfo fromJson(JSONObject object) {
            BroadcastInfo target = null;
            // A null JSON object returns null, not an empty BroadcastInfo.
            if (null != object) {
                target = new BroadcastInfo();
                target.broadcastType = JsonUtils.getString(object, "broadcastType");
                target.specVersion = JsonUtils.getString(object, "specVersion");
            }
            return target;
        }

        @Override
        public JSONObject toJson(BroadcastInfo object) {
            JSONObject target = null;
            // Null in gives null out. The keys match those read in fromJson, so a round trip keeps
            // both fields.
            if (null != object) {
                target = new JSONObject();
                JsonUtils.putString(target, "broadcastType", object.broadcastType);
                JsonUtils.putString(target, "specVersion", object.specVersion);
            }
            return target;
        }
    }
}
