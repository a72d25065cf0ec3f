/*
 * Describes a named notification whose versions are ServiceAuth entries, with a serializer that
 * maps it to and from a JSONObject. Reading takes "name" and turns the "versions" array into
 * ServiceAuth objects through ServiceAuthSerializer; writing goes back through the same
 * serializer.
 */
package app.service.model;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class NotificationInfo {

    public static class NotificationInfoSerializer implements JsonSerializer2<NotificationInfo> {

        public static final NotificationInfoSerializer INSTANCE = new NotificationInfoSerializer();

        /**
         * A null input yields null rather than an empty object.
         */
        @Override public NotificationInfo fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            NotificationInfo object = new NotificationInfo();
            object.name = JsonUtils.getString(json, "name");
            List<ServiceAuth> list =
                    JsonUtils.fromJsonArray(JsonUtils.getJsonArray(json, "versions"), ServiceAuth.ServiceAuthSerializer.INSTANCE);
            // Here the "versions" key holds ServiceAuth entries rather than ServiceVersionInfo as
            // in ApiInfo, so each entry carries only a version and an auth level; a null list
            // leaves the array null.
            object.versions = list != null ? list.toArray(new ServiceAuth[list.size()]) : null;
            return object;
        }

        @Override public JSONObject toJson(final NotificationInfo object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "name", object.name);
            JsonUtils.putJsonArray(json, "versions", JsonUtils.toJsonArray(object.versions, ServiceAuth.ServiceAuthSerializer.INSTANCE));
            return json;
        }
    }

    public String name;
    public ServiceAuth[] versions;
}
