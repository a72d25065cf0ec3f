/*
 * Describes one named API and its versions, and converts it to and from JSON. Both writers throw
 * IllegalArgumentException if name or versions is null, and differ only in how each version is
 * written. The two-argument form hands the service's protocols down to ApiAttribute.Converter,
 * which then omits matching protocols and a "none" auth level. The one-argument form writes each
 * version in full. Reading turns the versions JSON array back into an array through the shared
 * attribute converter.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonUtil;
import java.util.List;
import org.json.JSONObject;

/**
 * Detail of APIs which are supported by a service.
 * See ServiceInfo.
 */
public class ApiInfo {
	
	/**
	 * (required) Name of the API.
	 *
	 */
	public String name;
	/**
	 * (required) 
	 *
	 * @see ApiAttribute
	 * 
	 * ApiType: <b>ApiAttribute (Array)</b> 
	 *
	 */
	public ApiAttribute[] versions;

	/**
	 * Converter class for {@link ApiInfo}
	 *
	 */
	public static class Converter extends ApiJsonConverter<ApiInfo> {
		private static final ApiAttribute.Converter APIATTRIBUTE_CONV = new ApiAttribute.Converter();


		/** (inherit documentation) */
		@Override
		public JSONObject toJson(ApiInfo obj, final String[] protocols) {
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
					// toJsonArray calls toJson(attribute, protocols) for each entry, so the
					// protocol comparison is made separately for every version.
					JsonUtil.put(json, "versions", APIATTRIBUTE_CONV.toJsonArray(obj.versions, protocols));
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public JSONObject toJson(ApiInfo obj) {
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
					JsonUtil.put(json, "versions", APIATTRIBUTE_CONV.toJsonArray(obj.versions));
				}
			}
			return json;
		}

		/** {@inheritDoc} */
		@Override
		public ApiInfo fromJson(JSONObject json) {
			ApiInfo obj = null;
			if (json != null) {
				obj = new ApiInfo();
				obj.name = JsonUtil.getString(json, "name");
				List<ApiAttribute> list = APIATTRIBUTE_CONV.fromJsonArray(JsonUtil.getArray(json, "versions"));
				// If the converter yields no list, versions is left null rather than an empty
				// array.
				obj.versions = list != null ? list.toArray(new ApiAttribute[0]) : null;

			}
			return obj;
		}
	}
}
