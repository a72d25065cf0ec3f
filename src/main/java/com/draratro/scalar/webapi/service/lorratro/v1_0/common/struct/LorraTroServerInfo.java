/*
 * Holds two strings, broadcastType and specVersion, and its Converter maps them to and from JSON
 * keys with the same names. A null input in either direction yields null.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class LorraTroServerInfo {
    public String broadcastType;
    public String specVersion;

    public static class Converter extends JsonConverter<LorraTroServerInfo> {
        public JSONObject toJson(LorraTroServerInfo param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Both fields are written through putRequired; this struct has no optional field.
            putRequired(json, "broadcastType", param.broadcastType);
            putRequired(json, "specVersion", param.specVersion);
            return json;
        }

        public LorraTroServerInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            // Each key is read with no fallback argument, in contrast to the defaulted reads in
            // TextURL and NotifyEvent.
            LorraTroServerInfo param = new LorraTroServerInfo();
            param.broadcastType = JsonUtil.getString(json, "broadcastType");
            param.specVersion = JsonUtil.getString(json, "specVersion");
            return param;
        }
    }
}
