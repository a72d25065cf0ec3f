/*
 * Reports API identities in four groups, enabled, disabled, rejected and unsupported, each a JSON
 * array of ApiIdentity objects under a key of the same name. Enabled and disabled are required:
 * writing throws IllegalArgumentException if either is null, and reading uses getArray without a
 * fallback. Rejected and unsupported are optional: null arrays are left out of the output, and
 * reading passes a null fallback.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class NotificationStatusResponse {
    public ApiIdentity[] enabled;
    public ApiIdentity[] disabled;
    public ApiIdentity[] rejected;
    public ApiIdentity[] unsupported;

    public static class Converter extends JsonConverter<NotificationStatusResponse> {
        private static final ApiIdentity.Converter APIIDENTITY_CONV = new ApiIdentity.Converter();

        @Override
        public JSONObject toJson(NotificationStatusResponse object) {
            if (object == null) {
                return null;
            } else {
                final JSONObject result = new JSONObject();
                // The checks are interleaved with the puts, so a null disabled throws after
                // enabled has already been written into a result that is then discarded.
                if (object.enabled == null) {
                    throw new IllegalArgumentException("enabled is required");
                }
                JsonUtil.put(result, "enabled", APIIDENTITY_CONV.toJsonArray(object.enabled));
                if (object.disabled == null) {
                    throw new IllegalArgumentException("disabled is required");
                }
                JsonUtil.put(result, "disabled", APIIDENTITY_CONV.toJsonArray(object.disabled));
                // For the optional groups an empty array is still written as [], and only null
                // drops the key.
                if (object.rejected != null) {
                    JsonUtil.put(result, "rejected", APIIDENTITY_CONV.toJsonArray(object.rejected));
                }
                if (object.unsupported != null) {
                    JsonUtil.put(result, "unsupported", APIIDENTITY_CONV.toJsonArray(object.unsupported));
                }
                return result;
            }
        }

        @Override
        public NotificationStatusResponse fromJson(JSONObject object) {
            if (object == null) {
                return null;
            } else {
                final NotificationStatusResponse result = new NotificationStatusResponse();
                // Required keys use the two-argument getArray, so how an absent key is reported is
                // left to JsonUtil.
                List<ApiIdentity> enabled = APIIDENTITY_CONV.fromJsonArray(JsonUtil.getArray(object, "enabled"));
                result.enabled = (enabled == null) ? null : enabled.toArray(new ApiIdentity[0]);
                List<ApiIdentity> disabled = APIIDENTITY_CONV.fromJsonArray(JsonUtil.getArray(object, "disabled"));
                result.disabled = (disabled == null) ? null : disabled.toArray(new ApiIdentity[0]);
                List<ApiIdentity> rejected = APIIDENTITY_CONV.fromJsonArray(JsonUtil.getArray(object, "rejected", null
                ));
                result.rejected = (rejected == null) ? null : rejected.toArray(new ApiIdentity[0]);
                // A null list from the fallback keeps unsupported null, matching how toJson omits
                // the key.
                List<ApiIdentity> unsupported = APIIDENTITY_CONV.fromJsonArray(JsonUtil.getArray(object, "unsupported",
                        null));
                result.unsupported = (unsupported == null) ? null : unsupported.toArray(new ApiIdentity[0]);
                return result;
            }
        }
    }
}
