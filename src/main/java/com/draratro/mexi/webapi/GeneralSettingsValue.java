/*
 * Carries a required array of GeneralSettings and converts it as one JSON object whose "settings"
 * key holds an array. Each element is delegated to a shared GeneralSettings.Converter through the
 * inherited array methods.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class GeneralSettingsValue {
    public GeneralSettings[] settings;

    public static class Converter extends JsonConverter<GeneralSettingsValue> {
        /**
         * The converter has no fields, so one static instance serves every call.
         */
        private static final GeneralSettings.Converter GENERALSETTINGS_CONV = new GeneralSettings.Converter();

        @Override
        public JSONObject toJson(GeneralSettingsValue object) {
            if (object == null) {
                return null;
            } else {
                final JSONObject result = new JSONObject();
                if (object.settings == null) {
                    throw new IllegalArgumentException("settings is required");
                }
                // An empty settings array passes the null check and is written as an empty JSON
                // array. A null element inside it goes to toJson, which returns null for it.
                JsonUtil.put(result, "settings", GENERALSETTINGS_CONV.toJsonArray(object.settings));
                return result;
            }
        }

        @Override
        public GeneralSettingsValue fromJson(JSONObject object) {
            if (object == null) {
                return null;
            } else {
                final GeneralSettingsValue result = new GeneralSettingsValue();
                List<GeneralSettings> settings = GENERALSETTINGS_CONV.fromJsonArray(JsonUtil.getArray(object, "settings"
                ));
                // fromJsonArray returns a List, so the result is copied into an array. A null list
                // leaves the field null rather than making it an empty array.
                result.settings = (settings == null) ? null : settings.toArray(new GeneralSettings[0]);
                return result;
            }
        }
    }
}
