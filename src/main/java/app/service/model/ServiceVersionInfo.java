/*
 * Describes one version of an API, with its protocol list and auth level, and a serializer between
 * it and a JSONObject. ApiInfoSerializer uses this serializer for each entry of its "versions"
 * array.
 */
package app.service.model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ServiceVersionInfo {

    public static class ServiceVersionInfoSerializer implements JsonSerializer2<ServiceVersionInfo> {

        public static final ServiceVersionInfoSerializer INSTANCE = new ServiceVersionInfoSerializer();

        @Override public ServiceVersionInfo fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ServiceVersionInfo object = new ServiceVersionInfo();
            object.version = JsonUtils.getString(json, "version");
            // protocols is optional and stays null when absent; authLevel falls back to "none", as
            // in ServiceAuth.
            object.protocols = JsonUtils.optStringArray(json, "protocols", null);
            object.authLevel = JsonUtils.optString(json, "authLevel", "none");
            return object;
        }

        @Override public JSONObject toJson(final ServiceVersionInfo object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "version", object.version);
            JsonUtils.putOptionalStringArray(json, "protocols", object.protocols);
            JsonUtils.putOptionalString(json, "authLevel", object.authLevel);
            return json;
        }
    }

    public String version;

    public String[] protocols;

    /**
     * Holds "none" after fromJson when the JSON had no "authLevel" key.
     */
    public String authLevel;
}
