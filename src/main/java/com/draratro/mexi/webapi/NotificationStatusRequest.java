/*
 * Lists API identities in two optional groups, enabled and disabled, as JSON arrays under keys of
 * the same names, with each element handled by a shared ApiIdentity.Converter. A null array is
 * omitted when writing, and reading passes a null fallback to getArray.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class NotificationStatusRequest {
    public ApiIdentity[] enabled;
    public ApiIdentity[] disabled;

    public static class Converter extends JsonConverter<NotificationStatusRequest> {
        private static final ApiIdentity.Converter APIIDENTITY_CONV = new ApiIdentity.Converter();

        @Override
        public JSONObject toJson(NotificationStatusRequest object) {
            if (object == null) {
                return null;
            } else {
                final JSONObject result = new JSONObject();
                // Omitting the key rather than writing an empty array keeps null and empty apart
                // in the output: null drops the key, while an empty array writes [].
                if (object.enabled != null) {
                    JsonUtil.put(result, "enabled", APIIDENTITY_CONV.toJsonArray(object.enabled));
                }
                if (object.disabled != null) {
                    JsonUtil.put(result, "disabled", APIIDENTITY_CONV.toJsonArray(object.disabled));
                }
                return result;
            }
        }

        @Override
        public NotificationStatusRequest fromJson(JSONObject object) {
            if (object == null) {
                return null;
            } else {
                final NotificationStatusRequest result = new NotificationStatusRequest();
                // If getArray yields the null fallback, fromJsonArray returns null for it and
                // enabled stays null.
                List<ApiIdentity> enabled = APIIDENTITY_CONV.fromJsonArray(JsonUtil.getArray(object, "enabled", null
                ));
                result.enabled = (enabled == null) ? null : enabled.toArray(new ApiIdentity[0]);
                List<ApiIdentity> disabled = APIIDENTITY_CONV.fromJsonArray(JsonUtil.getArray(object, "disabled", null
                ));
                result.disabled = (disabled == null) ? null : disabled.toArray(new ApiIdentity[0]);
                return result;
            }
        }
    }
}
