/*
 * Holds one version entry of an API and converts it to and from JSON. The two-argument toJson
 * writes a compact form for use inside a service description. It leaves out protocols when they
 * match the service's own list, and leaves out an auth level of "none", which fromJson restores as
 * its default when the key is absent. The one-argument toJson writes every non-null field. Both
 * writers throw IllegalArgumentException for a null version.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonUtil;
import java.util.Arrays;
import org.json.JSONObject;

/**
 * Detail of APIs which are supported by a service.
 * See ServiceInfo.
 */
public class ApiAttribute {
	
	/**
	 * (required) Version of APIs.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String version;
	/**
	 * (optional) Supported protocols. 
	 *
	 * ApiType: <b>string[] (Array)</b> 
	 *
	 */
	public String[] protocols;
	/**
	 * (optional) Necessary auth level.
	 *
	 * Type: <b>string</b> <i>@optional</i> <i>@default none</i>
	 *
	 */
	public String authLevel;

	/**
	 * Converter class for {@link ApiAttribute}
	 *
	 */
	public static class Converter extends ApiJsonConverter<ApiAttribute> {
		/** (inherit documentation) */
		@Override
		public JSONObject toJson(ApiAttribute obj, final String[] protocols) {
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
				// Arrays.equals compares element by element and in order: with service protocols
				// {"http","ws"}, an entry of {"http","ws"} is omitted but {"ws","http"} is
				// written. A compact entry read back by fromJson has protocols null, not the
				// service's list.
				if (obj.protocols != null && !Arrays.equals(obj.protocols, protocols)) {
					JsonUtil.put(json, "protocols", obj.protocols);
				}
				if (obj.authLevel != null && !obj.authLevel.equals("none")) {
				   JsonUtil.put(json, "authLevel", obj.authLevel);
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public JSONObject toJson(ApiAttribute obj) {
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
				if (obj.protocols != null) {
					JsonUtil.put(json, "protocols", obj.protocols);
				}
				if (obj.authLevel != null) {
					JsonUtil.put(json, "authLevel", obj.authLevel);
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public ApiAttribute fromJson(JSONObject json) {
			ApiAttribute obj = null;
			if (json != null) {
				obj = new ApiAttribute();
				obj.version = JsonUtil.getString(json, "version");
				obj.protocols = JsonUtil.getStringArray(json, "protocols", null);
				obj.authLevel = JsonUtil.getString(json, "authLevel", "none");
			}
			return obj;
		}
	}
}
