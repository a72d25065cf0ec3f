package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Request for API information of services.
 */
public class ApiInfoRequest {
	
	/**
	 * (optional) Services to query.
	 *
	 * ApiType: <b>string[] (Array)</b> <i>@optional</i>
	 *
	 */
	public String[] services;

	/**
	 * Converter class for {@link ApiInfoRequest}
	 *
	 */
	public static class Converter extends JsonConverter<ApiInfoRequest> {
		/** (inherit documentation) */
		@Override
		public JSONObject toJson(ApiInfoRequest obj) {
			JSONObject json = null;

			if (obj == null) {
				json = null;
			} else {
				json = new JSONObject();
				// services is optional. When it is null the key is left out, and fromJson reads the
				// missing key back as null.
				if (obj.services != null) {
					JsonUtil.put(json, "services", obj.services);
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public ApiInfoRequest fromJson(JSONObject json) {
			ApiInfoRequest obj = null;
			if (json != null) {
				obj = new ApiInfoRequest();
				obj.services = JsonUtil.getStringArray(json, "services", null);
			}
			return obj;
		}
	}
}
