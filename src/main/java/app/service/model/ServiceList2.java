/*
 * Holds a string array stored under the "services" key and converts it to and from a JSONObject.
 */
package app.service.model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ServiceList2 {

    public static class ServiceListSerializer implements JsonSerializer2<ServiceList2> {

        public static final ServiceListSerializer INSTANCE = new ServiceListSerializer();

        @Override public ServiceList2 fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ServiceList2 object = new ServiceList2();
            // The key is optional: when it is absent, services stays null rather than becoming an
            // empty array.
            object.services = JsonUtils.optStringArray(json, "services", null);
            return object;
        }

        @Override public JSONObject toJson(final ServiceList2 object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Written through the optional putter, mirroring the optional read above.
            JsonUtils.putOptionalStringArray(json, "services", object.services);
            return json;
        }
    }

    public String[] services;
}
