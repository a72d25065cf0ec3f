/*
 * Pairs a version string with an auth level and converts the pair to and from a JSONObject.
 */
package app.service.model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ServiceAuth {

    public static class ServiceAuthSerializer implements JsonSerializer2<ServiceAuth> {

        public static final ServiceAuthSerializer INSTANCE = new ServiceAuthSerializer();

        @Override public ServiceAuth fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ServiceAuth object = new ServiceAuth();
            object.version = JsonUtils.getString(json, "version");
            // When "authLevel" is absent the object gets "none", so after reading it holds that
            // default rather than null; "version", by contrast, is read with the plain getter, not
            // an optional one.
            object.authLevel = JsonUtils.optString(json, "authLevel", "none");
            return object;
        }

        @Override public JSONObject toJson(final ServiceAuth object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "version", object.version);
            // authLevel goes through the optional putter while version uses putString.
            JsonUtils.putOptionalString(json, "authLevel", object.authLevel);
            return json;
        }
    }

    public String version;

    public String authLevel;
}
