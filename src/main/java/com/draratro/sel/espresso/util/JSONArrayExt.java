/*
 * JSONArray subclass whose accessors return null instead of throwing and whose indexed put
 * silently skips null values.
 */
package com.draratro.sel.espresso.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayExt extends JSONArray {
	public JSONArrayExt() {
	}

	public JSONArrayExt(String jsonString) throws JSONException {
		super(jsonString);
	}

	/**
	 * Copies by serializing the source and parsing the text back.
	 */
	public JSONArrayExt(JSONArray jsonArray) throws JSONException {
		super(jsonArray.toString());
	}

	@Override
	public JSONObjectExt getJSONObject(int index) {
		JSONObjectExt objReturn = null;
		// isNull is true for a JSON null or an index past the end, and both give null here; a
		// non-object value also gives null.
		if (!super.isNull(index))
			try {
				objReturn = new JSONObjectExt(super.getJSONObject(index));
			} catch (JSONException e) {
			}
		return objReturn;
	}

	@Override
	public String getString(int index) {
		String objReturn = null;
		if (!super.isNull(index))
			try {
				objReturn = super.getString(index);
			} catch (JSONException e) {
			}
		return objReturn;
	}

    @Override
    public JSONArrayExt put(int index, Object value) {
        // Null values and rejected puts leave the array unchanged; this is always returned for
        // chaining.
        if (value != null) {
            try {
                super.put(index, value);
            } catch (JSONException e) {}
        }
        return this;
    }    
	
}
