/*
 * Pairs a target string with a value string and maps them to JSON keys "target" and "value", both
 * required on output. Input is read with the two-argument JsonUtil.getString, which takes no
 * fallback.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class GeneralSettings {
    public String target;
    public String value;

    public static class Converter extends JsonConverter<GeneralSettings> {
        @Override
        public JSONObject toJson(GeneralSettings object) {
            if (object == null) {
                return null;
            } else {
                final JSONObject result = new JSONObject();
                // Checks happen in field order, so with both fields null the exception names
                // target, not value.
                if (object.target == null) {
                    throw new IllegalArgumentException("target is required");
                }
                JsonUtil.put(result, "target", object.target);
                if (object.value == null) {
                    throw new IllegalArgumentException("value is required");
                }
                JsonUtil.put(result, "value", object.value);
                return result;
            }
        }

        @Override
        public GeneralSettings fromJson(JSONObject object) {
            if (object == null) {
                return null;
            } else {
                final GeneralSettings result = new GeneralSettings();
                // Handling of a missing key is left to JsonUtil, since this method adds no check
                // of its own.
                result.target = JsonUtil.getString(object, "target");
                result.value = JsonUtil.getString(object, "value");
                return result;
            }
        }
    }
}
