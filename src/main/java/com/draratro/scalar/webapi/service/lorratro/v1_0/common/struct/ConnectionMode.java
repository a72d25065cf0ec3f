/*
 * Holds a timeout in seconds and maps it to and from a JSON object with the single key
 * "timeoutSec", returning null for null input.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class ConnectionMode {
    /**
     * A boxed Integer, so it can be null; fromJson fills it through JsonUtil.getInt with no
     * fallback argument, unlike the defaulted reads in TextURL and NotifyEvent.
     */
    public Integer timeoutSec;

    public static class Converter extends JsonConverter<ConnectionMode> {
        public JSONObject toJson(ConnectionMode param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            putRequired(json, "timeoutSec", param.timeoutSec);
            return json;
        }

        public ConnectionMode fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ConnectionMode param = new ConnectionMode();
            param.timeoutSec = JsonUtil.getInt(json, "timeoutSec");
            return param;
        }
    }
}
