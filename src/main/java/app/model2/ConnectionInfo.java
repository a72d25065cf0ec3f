/*
 * Pairs a connection flag with a uuid and converts both to and from JSON under keys of the same
 * names through the converter's shared instance.
 */
package app.model2;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ConnectionInfo {
    /**
     * Boxed Boolean, so besides true or false it can also hold null.
     */
    public Boolean connection;
    public String uuid;

    public static class ConnectionInfoConverter implements JsonSerializer2<ConnectionInfo> {
        public static final ConnectionInfoConverter INSTANCE = new ConnectionInfoConverter();

        @Override
        public ConnectionInfo fromJson(JSONObject object) {
            ConnectionInfo target = null;
            // A null JSON object returns null rather than an empty ConnectionInfo.
            if (null != object) {
                target = new ConnectionInfo();
                target.connection = JsonUtils.getBoolean(object, "connection");
                target.uuid = JsonUtils.getString(object, "uuid");
            }
            return target;
        }

        @Override
        public JSONObject toJson(ConnectionInfo object) {
            JSONObject target = null;
            // Null in gives null out; keys mirror those read in fromJson.
            if (null != object) {
                target = new JSONObject();
                JsonUtils.putBoolean(target, "connection", object.connection);
                JsonUtils.putString(target, "uuid", object.uuid);
            }
            return target;
        }
    }
}
