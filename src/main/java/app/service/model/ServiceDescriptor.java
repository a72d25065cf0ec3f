/*
 * Describes one service with its protocols, exposed APIs and optional notifications. fromJson
 * builds the nested ApiInfo and NotificationInfo arrays by delegating to their serializers and
 * copying each list into an array; toJson walks the same structure back. "apis" is read with a
 * plain getter, while "notifications" uses an optional getter with a null default.
 */
package app.service.model;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ServiceDescriptor {

    public static class ServiceDescriptorSerializer implements JsonSerializer2<ServiceDescriptor> {

        public static final ServiceDescriptorSerializer INSTANCE = new ServiceDescriptorSerializer();

        @Override public ServiceDescriptor fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ServiceDescriptor object = new ServiceDescriptor();
            object.service = JsonUtils.getString(json, "service");
            object.protocols = JsonUtils.getStringArray(json, "protocols");
            List<ApiInfo> list = JsonUtils.fromJsonArray(JsonUtils.getJsonArray(json, "apis"), ApiInfo.ApiInfoSerializer.INSTANCE);
            object.apis = list == null ? null : list.toArray(new ApiInfo[list.size()]);
            List<NotificationInfo> notificationList =
                    JsonUtils.fromJsonArray(JsonUtils.optJsonArray(json, "notifications", null), NotificationInfo.NotificationInfoSerializer.INSTANCE);
            // As for apis, a null list leaves the array null rather than empty.
            object.notifications = notificationList != null ? notificationList.toArray(new NotificationInfo[notificationList.size()]) : null;
            return object;
        }

        @Override public JSONObject toJson(final ServiceDescriptor object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "service", object.service);
            JsonUtils.putStringArray(json, "protocols", object.protocols);
            JsonUtils.putJsonArray(json, "apis", JsonUtils.toJsonArray(object.apis, ApiInfo.ApiInfoSerializer.INSTANCE));
            // Notifications are written with the optional putter, matching the optional read,
            // while apis go through putJsonArray.
            JsonUtils.putOptionalJsonArray(json, "notifications", JsonUtils.toJsonArray(object.notifications, NotificationInfo.NotificationInfoSerializer.INSTANCE));
            return json;
        }
    }

    public String service;

    public String[] protocols;

    public ApiInfo[] apis;

    public NotificationInfo[] notifications;

}
