/*
 * Converts NotificationRequest and NullParams to and from JSONObject. Each converter maps null to
 * null.
 */
package com.draratro.mexi.support;

import com.draratro.mexi.webapi.NotificationRequest;
import com.draratro.mexi.webapi.NullParams;

import org.json.JSONObject;

public final class PreDefinedConverters {
	private PreDefinedConverters() {
	}

	//----------------------------------------
	// NotificationRequest
	//----------------------------------------

	static private final NotificationRequest DEF_NOTIFICATIONREQUEST = new NotificationRequest();

	static public NotificationRequest toNotificationRequest(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		NotificationRequest full = new NotificationRequest();
		// The fallback passed to JsonUtil.getBoolean is the field of a freshly built
		// NotificationRequest, and a boolean field starts as false.
		full.enabled = JsonUtil.getBoolean(jo, "enabled", DEF_NOTIFICATIONREQUEST.enabled);
		return full;
	}

	static public JSONObject toJsObject(NotificationRequest req) {
		if (req == null) {
			return null;
		}
		JSONObject jo = new JSONObject();
		JsonUtil.put(jo, "enabled", req.enabled);
		return jo;
	}

	//----------------------------------------
	// Common
	//----------------------------------------

	static public JSONObject toJsObject(NullParams params) {
		// NullParams holds no fields, so any non-null instance becomes an empty JSONObject, and
		// toNullParams turns any non-null object into a new NullParams whatever keys it has.
		return params == null ? null : new JSONObject();
	}

	static public NullParams toNullParams(JSONObject jo) {
		return jo == null ? null : new NullParams();
	}
}
