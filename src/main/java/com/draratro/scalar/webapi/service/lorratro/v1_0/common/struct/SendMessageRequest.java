/*
 * Pairs a uuid with a message string and converts both to and from a JSONObject keyed "uuid" and
 * "message".
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class SendMessageRequest {
    public String message;
    public String uuid;

    public static class Converter extends JsonConverter<SendMessageRequest> {
        public JSONObject toJson(SendMessageRequest param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // uuid is written before message, and both go through putRequired, unlike NotifyEvent
            // where message is optional.
            putRequired(json, "uuid", param.uuid);
            putRequired(json, "message", param.message);
            return json;
        }

        public SendMessageRequest fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            SendMessageRequest param = new SendMessageRequest();
            // Both reads pass no fallback argument, and a null JSON input returns null before
            // either read.
            param.uuid = JsonUtil.getString(json, "uuid");
            param.message = JsonUtil.getString(json, "message");
            return param;
        }
    }
}
