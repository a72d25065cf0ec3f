/*
 * Holds a name and version pair and converts it to and from a JSON object with keys "name" and
 * "version". Both are required when writing, while reading copies whatever JsonUtil.getString
 * returns for each key.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class ApiIdentity {
    public String name;
    public String version;

    public static class Converter extends JsonConverter<ApiIdentity> {
        @Override
        public JSONObject toJson(ApiIdentity object) {
            if (object == null) {
                return null;
            } else {
                final JSONObject result = new JSONObject();
                // Each null check runs right before its own put, so a null name throws before
                // version is examined, and no partly filled object is ever returned.
                if (object.name == null) {
                    throw new IllegalArgumentException("name is required");
                }
                JsonUtil.put(result, "name", object.name);
                if (object.version == null) {
                    throw new IllegalArgumentException("version is required");
                }
                JsonUtil.put(result, "version", object.version);
                return result;
            }
        }

        @Override
        public ApiIdentity fromJson(JSONObject object) {
            if (object == null) {
                return null;
            } else {
                final ApiIdentity result = new ApiIdentity();
                result.name = JsonUtil.getString(object, "name");
                result.version = JsonUtil.getString(object, "version");
                return result;
            }
        }
    }
}
