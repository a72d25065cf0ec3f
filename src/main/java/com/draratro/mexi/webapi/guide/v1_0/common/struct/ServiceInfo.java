/*
 * Describes one service with its protocols, APIs and notifications, and converts it to and from
 * JSON. Writing checks service, protocols and apis in that order and throws
 * IllegalArgumentException for the first one that is null. It then passes the service's protocols
 * to each API, so that per-version protocol lists matching them can be left out. Reading treats
 * notifications as optional, while the other fields are read with no default.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import java.util.List;
import org.json.JSONObject;

/**
 * The information of a service.
 */
public class ServiceInfo {
	
	/**
	 * (required) The name of a service.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String service;
	/**
	 * (required) Supported protocols.
	 *
	 * ApiType: <b>string[] (Array)</b> 
	 *
	 */
	public String[] protocols;
	/**
	 * (required) Supported APIs of the service.
	 *
	 * ApiType: <b>ApiInfo (Array)</b> 
	 *
	 */
	public ApiInfo[] apis;
	/**
	 * Supported notifications.
	 *
	 * ApiType: <b>NotificationInfo (Array)</b> <i>@optional</i>
	 *
	 */
	public NotificationInfo[] notifications;

	/**
	 * Converter class for {@link ServiceInfo}
	 *
	 */
	public static class Converter extends JsonConverter<ServiceInfo> {
		private static final NotificationInfo.Converter NOTIFICATIONINFO_CONV = new NotificationInfo.Converter();
		private static final ApiInfo.Converter APIINFO_CONV = new ApiInfo.Converter();

		/** (inherit documentation) */
		@Override
		public JSONObject toJson(ServiceInfo obj) {
			JSONObject json = null;
			if (obj == null) {
				json = null;
			} else {
				json = new JSONObject();
				if (obj.service == null) {
					throw new IllegalArgumentException("service is required");
				} else {
					JsonUtil.put(json, "service", obj.service);
				}
				if (obj.protocols == null) {
					throw new IllegalArgumentException("protocols is required");
				} else {
					JsonUtil.put(json, "protocols", obj.protocols);
				}
				if (obj.apis == null) {
					throw new IllegalArgumentException("apis is required");
				} else {
					// For example, with protocols {"http"}, an API version whose protocols are
					// also {"http"} is written without a protocols key, while one listing
					// {"http","ws"} keeps it.
					JsonUtil.put(json, "apis", APIINFO_CONV.toJsonArray(obj.apis, obj.protocols));
				}
				// A null or empty notifications array writes no key at all. Reading that back
				// gives null, so an empty array does not survive a round trip.
				if (obj.notifications != null && obj.notifications.length != 0) {
					JsonUtil.put(json, "notifications", NOTIFICATIONINFO_CONV.toJsonArray(obj.notifications));
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public ServiceInfo fromJson(JSONObject json) {
			ServiceInfo obj = null;
			if (json != null) {
				obj = new ServiceInfo();
				obj.service = JsonUtil.getString(json, "service");
				obj.protocols = JsonUtil.getStringArray(json, "protocols");
				{
					List<ApiInfo> list = APIINFO_CONV.fromJsonArray(JsonUtil.getArray(json, "apis"));
					obj.apis = list == null ? null : list.toArray(new ApiInfo[0]);
				}
				{
					// The null default makes a missing notifications key give null, whereas apis
					// above is read with no default.
					List<NotificationInfo> list = NOTIFICATIONINFO_CONV.fromJsonArray(
							JsonUtil.getArray(json, "notifications", null));
					obj.notifications = list != null ? 
							list.toArray(new NotificationInfo[0]) : null;
				}
			}
			return obj;
		}
	}
}
