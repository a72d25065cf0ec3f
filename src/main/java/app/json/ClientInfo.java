package app.json;

import org.json.JSONObject;

public class ClientInfo {
    public String clientId;
    public String nickname;
    public String level;

    public static class ClientInfoSerializer implements q.JsonSerializer2<ClientInfo> {
        public static final ClientInfoSerializer INSTANCE = new ClientInfoSerializer();

        @Override
        public ClientInfo fromJson(JSONObject json) {
            // A null JSON gives null. The id is read from "clientid", not from the field name.
            ClientInfo rv = null;

            if (json != null) {
                rv = new ClientInfo();
                rv.clientId = q.JsonUtils.getString(json, "clientid");
                rv.nickname = q.JsonUtils.getString(json, "nickname");
                // Only level is read with a default value ("private") passed to the helper.
                rv.level = q.JsonUtils.getStringOrDefault(json, "level", "private");
            }
            return rv;
        }

        @Override
        public JSONObject toJson(ClientInfo value) {
            JSONObject rv = null;

            if (value != null) {
                rv = new JSONObject();
                q.JsonUtils.putString(rv, "clientid", value.clientId);
                q.JsonUtils.putString(rv, "nickname", value.nickname);
                // Level is written with putOptString while the other fields use putString. Keep
                // this matched with the default in fromJson.
                q.JsonUtils.putOptString(rv, "level", value.level);
            }
            return rv;
        }
    }
}
