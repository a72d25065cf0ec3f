package app.remotedevice;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * One remote-device setting as the device lists it: its name and its value (for example
 * "accessPermission" and "on").
 */
public class RemoteSetting {
    public String name;
    public String value;

    public static class RemoteSettingSerializer implements JsonSerializer2<RemoteSetting> {
        public static final RemoteSettingSerializer INSTANCE = new RemoteSettingSerializer();

        @Override
        public RemoteSetting fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            RemoteSetting instance = new RemoteSetting();
            instance.name = JsonUtils.getString(json, "name");
            instance.value = JsonUtils.getString(json, "value");
            return instance;
        }

        @Override
        public JSONObject toJson(RemoteSetting instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "name", instance.name);
            JsonUtils.putString(json, "value", instance.value);
            return json;
        }
    }
}
