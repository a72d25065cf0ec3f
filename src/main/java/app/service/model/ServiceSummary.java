/*
 * Pairs a service name with its protocol strings and maps both to and from a JSONObject under
 * "serviceName" and "protocols". The nested serializer keeps no state and is shared as one
 * INSTANCE.
 */
package app.service.model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ServiceSummary {

    public static class ServiceSummarySerializer implements JsonSerializer2<ServiceSummary> {

        public static final ServiceSummarySerializer INSTANCE = new ServiceSummarySerializer();

        @Override public ServiceSummary fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ServiceSummary object = new ServiceSummary();
            object.serviceName = JsonUtils.getString(json, "serviceName");
            // Unlike in ServiceVersionInfo, protocols is read with the plain getter rather than an
            // optional one with a null default.
            object.protocols = JsonUtils.getStringArray(json, "protocols");
            return object;
        }

        @Override public JSONObject toJson(final ServiceSummary object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "serviceName", object.serviceName);
            JsonUtils.putStringArray(json, "protocols", object.protocols);
            return json;
        }
    }

    /** API提供サービス名 */
    public String serviceName;

    /**
     * Protocol strings as read from or written to the "protocols" array.
     */
    public String[] protocols;
}
