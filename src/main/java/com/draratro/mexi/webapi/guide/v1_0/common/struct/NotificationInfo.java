/*
 * Describes one named notification and its versions, and converts it to and from JSON. Writing
 * throws IllegalArgumentException if name or versions is null, and writes the versions through the
 * compact extension converter.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import java.util.List;
import org.json.JSONObject;

/**
 * Detail of notifications which are supported by a service.
 * See ServiceInfo.
 */
public class NotificationInfo {
	
	/**
	 * (required) Name of notifications.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String name;
	/**
	 * (required) Supported versions of the notification.
	 *
	 * ApiType: <b>NotificationAttribute (Array)</b> 
	 *
	 */
	public NotificationAttribute[] versions;

	/**
	 * Converter class for {@link NotificationInfo}
	 *
	 */
	public static class Converter extends JsonConverter<NotificationInfo> {
		/**
		 * The extension converter is used in both directions: its toJson drops a "none" auth level
		 * and its inherited fromJson restores it, so each version keeps the same auth level after
		 * a round trip.
		 */
		private static final NotificationAttribute$ConverterExtension NOTIFICATIONATTRIBUTE_CONV = new NotificationAttribute$ConverterExtension();

		/** (inherit documentation) */
		@Override
		public JSONObject toJson(NotificationInfo obj) {
			JSONObject json = null;
			if (obj == null) {
				json = null;
			} else {
				json = new JSONObject();
				if (obj.name == null) {
					throw new IllegalArgumentException("name is required");
				} else {
					JsonUtil.put(json, "name", obj.name);
				}
				if (obj.versions == null) {
					throw new IllegalArgumentException("versions is required");
				} else {
					JsonUtil.put(json, "versions", NOTIFICATIONATTRIBUTE_CONV.toJsonArray(obj.versions));
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public NotificationInfo fromJson(JSONObject json) {
			NotificationInfo obj = null;
			if (json != null) {
				obj = new NotificationInfo();
				obj.name = JsonUtil.getString(json, "name");
				List<NotificationAttribute> list = NOTIFICATIONATTRIBUTE_CONV.fromJsonArray(JsonUtil.getArray(json, "versions"));
				// A null list from the converter leaves versions null rather than empty.
				obj.versions = list != null ? list.toArray(new NotificationAttribute[0]) : null;
			}
			return obj;
		}
	}
}
