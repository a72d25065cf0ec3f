/*
 * Maps between a fieldless class and an empty JSON object. Any non-null instance becomes a new
 * empty JSONObject, and any non-null JSON object, whatever keys it holds, becomes a new
 * NullParams.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.support.JsonConverter;

import org.json.JSONObject;

/**
 * Description of the special case with no parameter in request/result.
 */
public class NullParams {

    public static class Converter extends JsonConverter<NullParams> {
        @Override
        public JSONObject toJson(NullParams dummy) {
            if (dummy == null) {
                return null;
            } else {
                return new JSONObject();
            }
        }

        @Override
        public NullParams fromJson(JSONObject ignore) {
            if (ignore == null) {
                return null;
            } else {
                return new NullParams();
            }
        }
    }
}
