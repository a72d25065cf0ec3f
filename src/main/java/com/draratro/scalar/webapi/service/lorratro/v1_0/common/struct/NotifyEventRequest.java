/*
 * Carries only a uuid string and converts it to and from a JSON object with the key "uuid",
 * returning null for null input either way.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class NotifyEventRequest {
    public String uuid;

    public static class Converter extends JsonConverter<NotifyEventRequest> {
        public JSONObject toJson(NotifyEventRequest param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Written through putRequired, which matches the read in fromJson that passes no
            // fallback argument.
            putRequired(json, "uuid", param.uuid);
            return json;
        }

        public NotifyEventRequest fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            // A new instance is built on each call.
            NotifyEventRequest param = new NotifyEventRequest();
            param.uuid = JsonUtil.getString(json, "uuid");
            return param;
        }
    }
}
