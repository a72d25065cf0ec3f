/*
 * Holds a client's id, nickname and level, and converts them to and from a JSONObject under the
 * keys clientid, nickname and level, through one shared serializer instance.
 */
package app.json;

import json.JsonSerializer2;
import json.JsonUtils;

import org.json.JSONObject;

public class ClientInfo {
    public String clientId;
    public String nickname;
    public String level;

    public static class ClientInfoSerializer implements JsonSerializer2<ClientInfo> {
        public static final ClientInfoSerializer INSTANCE = new ClientInfoSerializer();

        /**
         * A null object gives null rather than an empty ClientInfo; otherwise all three fields are
         * set, with level read through getStringOrDefault and "private".
         */
        @Override
        public ClientInfo fromJson(JSONObject json) {
            ClientInfo rv = null;

            if (json != null) {
                rv = new ClientInfo();
                rv.clientId = JsonUtils.getString(json, "clientid");
                rv.nickname = JsonUtils.getString(json, "nickname");
                rv.level = JsonUtils.getStringOrDefault(json, "level", "private");
            }
            return rv;
        }

        /**
         * A null value gives null; level is written with putOptString, while clientid and nickname
         * use putString.
         */
        @Override
        public JSONObject toJson(ClientInfo value) {
            JSONObject rv = null;

            if (value != null) {
                rv = new JSONObject();
                JsonUtils.putString(rv, "clientid", value.clientId);
                JsonUtils.putString(rv, "nickname", value.nickname);
                JsonUtils.putOptString(rv, "level", value.level);
            }
            return rv;
        }
    }
}
