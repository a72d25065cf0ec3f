package app.remotedevice;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * The parameter of getRemoteDeviceSettings: the name of the setting asked for.
 */
public class RemoteSettingQuery {
    public String name;

    public static class RemoteSettingQuerySerializer implements JsonSerializer2<RemoteSettingQuery> {
        public static final RemoteSettingQuerySerializer INSTANCE = new RemoteSettingQuerySerializer();

        @Override
        public RemoteSettingQuery fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            RemoteSettingQuery instance = new RemoteSettingQuery();
            instance.name = JsonUtils.getString(json, "name");
            return instance;
        }

        @Override
        public JSONObject toJson(RemoteSettingQuery instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "name", instance.name);
            return json;
        }
    }
}
