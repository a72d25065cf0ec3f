/*
 * Models a named API with its versions and converts it to and from org.json objects. The nested
 * serializer reads "name", delegates the "versions" array to ServiceVersionInfoSerializer, and
 * copies the resulting list into an array; toJson reverses the same path.
 */
package app.service.model;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ApiInfo {

    public static class ApiInfoSerializer implements JsonSerializer2<ApiInfo> {

        /**
         * The serializer holds no state, so this one shared instance serves every caller.
         */
        public static final ApiInfoSerializer INSTANCE = new ApiInfoSerializer();

        @Override public ApiInfo fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ApiInfo api = new ApiInfo();
            api.name = JsonUtils.getString(json, "name");
            List<ServiceVersionInfo> list =
                    JsonUtils.fromJsonArray(JsonUtils.getJsonArray(json, "versions"), ServiceVersionInfo.ServiceVersionInfoSerializer.INSTANCE);
            // A null list from JsonUtils leaves versions null instead of an empty array, and
            // toJson later passes that null on to toJsonArray.
            api.versions =
                    list != null ? list.toArray(new ServiceVersionInfo[list.size()]) : null;
            return api;
        }

        @Override public JSONObject toJson(final ApiInfo api) {
            if (api == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "name", api.name);
            JsonUtils.putJsonArray(json, "versions", JsonUtils.toJsonArray(api.versions, ServiceVersionInfo.ServiceVersionInfoSerializer.INSTANCE));
            return json;
        }
    }

    public String name;

    public ServiceVersionInfo[] versions;
}
