package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base converter whose conversion to JSON takes the protocols of the service into account.
 * 
 */
public abstract class ApiJsonConverter<T> extends JsonConverter<T> {
	
	/**
	 * convert objects to a JSONArray, using the given protocols of the service
	 * @param object objects to convert
	 * @param services protocols of the service
	 * @return the JSONArray, or null if object is null
	 */
	public final JSONArray toJsonArray(T[] object, String[] services) {
		JSONArray result = null;
		if (object == null) {
			result = null;
		} else {
			result = new JSONArray();
			for (T o : object) {
				// Elements are converted in array order, each with the same service protocols.
				JSONObject elem = toJson(o, services);
				JsonUtil.put(result, elem);
			}
		}
		return result;
	}

	/**
	 * services holds the service's protocols. ApiAttribute.Converter drops a protocols field equal
	 * to this array.
	 */
	public abstract JSONObject toJson(T o, String[] services);
}
