/*
 * Holds one remote device setting as a name and value pair, and converts it to and from a JSON
 * object through one shared, stateless serializer instance. Both directions use the JSON keys
 * "target" and "value".
 */
package app.remotedevice;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * One remote device setting of getRemoteDeviceSettings: its name and value.
 */
public class RemoteSetting {
    /**
     * Read from and written under the JSON key "target", not "name".
     */
    public String name;
    public String value;

    public static class RemoteSettingSerializer implements JsonSerializer2<RemoteSetting> {
        public static final RemoteSettingSerializer INSTANCE = new RemoteSettingSerializer();

        @Override
        public RemoteSetting fromJson(JSONObject jsonObject) {
            // A null JSON object gives null rather than an empty setting; toJson likewise turns a
            // null setting into null.
            if (jsonObject == null) {
                return null;
            }
            RemoteSetting setting = new RemoteSetting();
            setting.name = JsonUtils.getString(jsonObject, "target");
            setting.value = JsonUtils.getString(jsonObject, "value");
            return setting;
        }

        @Override
        public JSONObject toJson(RemoteSetting object) {
            if (object == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "target", object.name);
            JsonUtils.putString(jsonObject, "value", object.value);
            return jsonObject;
        }
    }
}
