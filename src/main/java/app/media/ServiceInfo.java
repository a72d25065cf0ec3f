/*
 * Identifies a service by three strings and converts it to and from JSON. Unlike the sibling types
 * it reads and writes every key with the get/put calls, which take no fallback value, so the three
 * keys are handled as required rather than optional. Null input to either method returns null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ServiceInfo {
    public String serviceId;
    public String assetId;
    public String provider;

    // Json Serializer
    public static class ServiceInfoJson implements JsonSerializer2<ServiceInfo> {
        /**
         * Shared instance; the serializer keeps no state.
         */
        public static final ServiceInfoJson INSTANCE = new ServiceInfoJson();

        @Override
        public ServiceInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            ServiceInfo object = new ServiceInfo();
            // No default is passed, so what a missing serviceId, assetId or provider produces is
            // left entirely to JsonUtils.getString.
            object.serviceId =
                    JsonUtils.getString(json, "serviceId");
            object.assetId =
                    JsonUtils.getString(json, "assetId");
            object.provider =
                    JsonUtils.getString(json, "provider");
            return object;
        }

        @Override
        public JSONObject toJson(ServiceInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            // putString rather than putOptString, matching the required reads in fromJson.
            JsonUtils.putString(json, "serviceId", object.serviceId);
            JsonUtils.putString(json, "assetId", object.assetId);
            JsonUtils.putString(json, "provider", object.provider);
            return json;
        }
    }
}
