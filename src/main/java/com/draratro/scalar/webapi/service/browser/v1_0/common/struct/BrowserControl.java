/*
 * Holds one string value and maps it to and from a JSON object under the key "control"; both
 * directions return null when given null.
 */
package com.draratro.scalar.webapi.service.browser.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class BrowserControl {
    public String control;

    public static class Converter extends JsonConverter<BrowserControl> {
        public JSONObject toJson(BrowserControl param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // The only key is written through putRequired, not putOptional as some keys in the
            // other structs here are.
            putRequired(json, "control", param.control);
            return json;
        }

        public BrowserControl fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            // Each call builds a fresh instance and only reads from the given JSON object.
            BrowserControl param = new BrowserControl();
            param.control = JsonUtil.getString(json, "control");
            return param;
        }
    }
}
