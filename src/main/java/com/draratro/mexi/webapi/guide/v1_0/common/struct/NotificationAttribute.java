package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Detail of notifications which are supported by a service.
 * See ServiceInfo.
 */
public class NotificationAttribute {
	
	/**
	 * (required) Version of the notification.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String version;
	/**
	 * (optional) Necessary auth level.
	 *
	 * Type: <b>string</b> <i>@optional</i> <i>@default none</i>
	 *
	 */
	public String authLevel;

	/**
	 * Converter class for {@link NotificationAttribute}
	 *
	 */
	public static class Converter extends JsonConverter<NotificationAttribute> {
		/** (inherit documentation) */
		@Override
		public JSONObject toJson(NotificationAttribute obj) {
			JSONObject json = null;
			if (obj == null) {
				json = null;
			} else {
				json = new JSONObject();
				if (obj.version == null) {
					throw new IllegalArgumentException("version is required");
				} else {
					JsonUtil.put(json, "version", obj.version);
				}
				// Unlike the extension, this writes authLevel even when it is "none".
				if (obj.authLevel != null) {
					JsonUtil.put(json, "authLevel", obj.authLevel);
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public NotificationAttribute fromJson(JSONObject json) {
			NotificationAttribute obj = null;
			if (json == null) {
				obj = null;
			} else {
				obj = new NotificationAttribute();
				obj.version = JsonUtil.getString(json, "version");
				// A missing authLevel reads as "none", so a read followed by toJson here adds an
				// explicit "none" key.
				obj.authLevel = JsonUtil.getString(json, "authLevel", "none");
			}
			return obj;
		}
	}
}
