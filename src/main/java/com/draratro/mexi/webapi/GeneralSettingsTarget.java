/*
 * Wraps a single optional target string for JSON transfer. A null target is left out of the output
 * object, and reading passes a fallback to JsonUtil for the key.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class GeneralSettingsTarget {
    public String target;

    public static class Converter extends JsonConverter<GeneralSettingsTarget> {
        @Override
        public JSONObject toJson(GeneralSettingsTarget object) {
            if (object == null) {
                return null;
            } else {
                final JSONObject result = new JSONObject();
                // Unlike GeneralSettings, target is optional here, so a null target gives an empty
                // JSON object instead of an exception.
                if (object.target != null) {
                    JsonUtil.put(result, "target", object.target);
                }
                return result;
            }
        }

        @Override
        public GeneralSettingsTarget fromJson(JSONObject object) {
            if (object == null) {
                return null;
            } else {
                final GeneralSettingsTarget result = new GeneralSettingsTarget();
                result.target = JsonUtil.getString(object, "target", "");
                return result;
            }
        }
    }
}
