/*
 * Holds the name of the setting a caller asks for, and converts it to and from JSON through one
 * shared, stateless serializer instance.
 */
package app.remotedevice;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * Argument of getRemoteDeviceSettings: the name of the setting asked for.
 */
public class RemoteSettingQuery {
    /**
     * Kept under the JSON key "target", the same key RemoteSetting uses for its name.
     */
    public String name;

    public static class RemoteSettingQuerySerializer implements JsonSerializer2<RemoteSettingQuery> {
        public static final RemoteSettingQuerySerializer INSTANCE = new RemoteSettingQuerySerializer();

        @Override
        public RemoteSettingQuery fromJson(JSONObject jsonObject) {
            // A null JSON object gives a null query, and toJson gives null for a null query, so
            // callers must check for null in both directions.
            if (jsonObject == null) {
                return null;
            }
            RemoteSettingQuery query = new RemoteSettingQuery();
            query.name = JsonUtils.getString(jsonObject, "target");
            return query;
        }

        @Override
        public JSONObject toJson(RemoteSettingQuery object) {
            if (object == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "target", object.name);
            return jsonObject;
        }
    }
}
