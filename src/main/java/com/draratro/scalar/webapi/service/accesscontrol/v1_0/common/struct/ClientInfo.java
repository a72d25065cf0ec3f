/*
 * Carries a client's clientid, nickname and level and converts them to and from a JSONObject via
 * the nested Converter; both directions return null on null input.
 */
package com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ClientInfo
{
    public String clientid;
    public String nickname;
    public String level;

    /**
      * Converter of ClientInfo and JSONObject.
      */
    public static class Converter extends JsonConverter<ClientInfo> {
        @Override
        public JSONObject toJson(ClientInfo info)
        {
            if (info == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();
            putRequired(jsonobj, "clientid", info.clientid);
            putRequired(jsonobj, "nickname", info.nickname);
            // level is the only field written with putOptional, matching fromJson where it alone
            // gets a fallback.
            putOptional(jsonobj, "level", info.level);

            return jsonobj;
        }

        @Override
        public ClientInfo fromJson(JSONObject jsonobj)
        {
            if (jsonobj == null) {
                return null;
            }

            ClientInfo info = new ClientInfo();

            info.clientid = JsonUtil.getString(jsonobj, "clientid");
            info.nickname = JsonUtil.getString(jsonobj, "nickname");
            // Reading level passes "private" as the third argument; clientid and nickname get
            // none.
            info.level = JsonUtil.getString(jsonobj, "level", "private");

            return info;
        }
    }
}
