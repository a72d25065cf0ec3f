/*
 * Pairs a boolean connection flag with a uuid string and converts both to and from a JSON object;
 * the converter returns null for null input in each direction.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class ConnectionModeRequest {
    /**
     * A boxed Boolean, so an instance built directly rather than through fromJson starts with null
     * here.
     */
    public Boolean connection;
    public String uuid;

    public static class Converter extends JsonConverter<ConnectionModeRequest> {
        public JSONObject toJson(ConnectionModeRequest param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Both keys go through putRequired, so neither is optional; fromJson reads both
            // without fallback arguments.
            putRequired(json, "connection", param.connection);
            putRequired(json, "uuid", param.uuid);
            return json;
        }

        public ConnectionModeRequest fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ConnectionModeRequest param = new ConnectionModeRequest();
            param.connection = JsonUtil.getBoolean(json, "connection");
            param.uuid = JsonUtil.getString(json, "uuid");
            return param;
        }
    }
}
