package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base converter that can also read objects from service information JSON.
 * 
 */
public abstract class ServiceJsonConverter<T> extends JsonConverter<T> {

	/**
	 * Converts each element of the array with {@link #fromInfoJson(JSONObject)}, skipping null results.
	 * @param array source array
	 * @return the converted list, or null if array is null
	 */
	public final List<T> fromInfoJsonArray(JSONArray array) {
		List<T> list = null;
		if (array == null) {
			list = null;
		} else {
			list = new ArrayList<T>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = JsonUtil.getObject(array, i);
				
				// Null results are skipped, so the list can be shorter than the array and
				// positions need not match.
				T result = fromInfoJson(object);
				if (result != null) {
					list.add(result);
				}
			}
		}
		return list;
	}
	
	/**
	 * Reads T from the service-information layout, whose keys can differ from those fromJson
	 * expects.
	 */
	public abstract T fromInfoJson(JSONObject json);
}
