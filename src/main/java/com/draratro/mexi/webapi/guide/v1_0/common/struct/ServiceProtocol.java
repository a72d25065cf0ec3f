/*
 * Pairs a service name with its protocols and reads it from two JSON shapes. toJson and fromJson
 * use the key "relativeUrl" for the name. fromInfoJson instead reads a service-information object
 * keyed "service", so fromInfoJsonArray can pull the name and protocols out of a list of such
 * objects.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * ServiceProtocol
 */
public class ServiceProtocol {
	
	/**
	 * (required) Relative url of service.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String serviceName;
	/**
	 * (required) Available protocols for the service.
	 *
	 * ApiType: <b>string[] (Array)</b> 
	 *
	 */
	public String[] protocols;

	/**
	 * Converter class for {@link ServiceProtocol}
	 *
	 */
	public static class Converter extends ServiceJsonConverter<ServiceProtocol> {
		@Override
		public JSONObject toJson(ServiceProtocol obj) {
			JSONObject json = null;
			if (obj == null) {
				json = null;
			} else {
				json = new JSONObject();
				if (obj.serviceName == null) {
					// The message names the JSON key, not the field serviceName.
					throw new IllegalArgumentException("relativeUrl is required");
				} else {
					JsonUtil.put(json, "relativeUrl", obj.serviceName);
				}
				if (obj.protocols == null) {
					throw new IllegalArgumentException("protocols is required");
				} else {
					JsonUtil.put(json, "protocols", obj.protocols);
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public ServiceProtocol fromJson(JSONObject json) {
			ServiceProtocol obj = null;
			if (json == null) {
				obj = null;
			} else {
				obj = new ServiceProtocol();
				obj.serviceName = JsonUtil.getString(json, "relativeUrl");
				obj.protocols = JsonUtil.getStringArray(json, "protocols");
			}
			return obj;
		}

		@Override
		public ServiceProtocol fromInfoJson(JSONObject json) {
			ServiceProtocol obj = null;
			if (json == null) {
				obj = null;
			} else {
				obj = new ServiceProtocol();
				// Both fields are read with a null default, so a missing key leaves that field
				// null. fromInfoJson returns null only for a null object, and fromInfoJsonArray
				// skips such results.
				obj.serviceName = JsonUtil.getString(json, "service", null);
				obj.protocols = JsonUtil.getStringArray(json, "protocols", null);
			}
			return obj;
		}
	}
}
