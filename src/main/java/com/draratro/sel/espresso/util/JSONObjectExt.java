/*
 * Wraps the org.json object so that put overloads return the same instance for chaining and
 * swallow JSONException, and typed getters return false, 0 or null instead of throwing when a key
 * is missing, holds JSON null or cannot be converted. String, array and object puts skip null
 * values, so a key is left as it was rather than cleared. Nested objects and arrays are returned
 * rewrapped as JSONObjectExt or JSONArrayExt, so the same lenient reads apply all the way down.
 */
package com.draratro.sel.espresso.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectExt extends JSONObject {
    static final String LOGTAG = "JSONObject";

    public JSONObjectExt() {
        super();
    }

    public JSONObjectExt(JSONObject json) throws JSONException {
        // Copies by serialising to text and parsing it again, so the new object holds its own
        // nested instances; a null json throws NullPointerException here.
        super(json.toString());
    }
    
    public JSONObjectExt(String json) throws JSONException {
        super(json);
    }
    
    public JSONObjectExt put(String key, String value) {
        // Returning early keeps any existing entry under key, whereas a plain JSONObject put with
        // a null value removes the key.
        if (value == null) {
            return this;
        }
        
        try {
            // A JSONException (for example from a null key) is discarded and the object comes back
            // unchanged, so a failed put is silent.
            super.put(key, value);
        } catch (JSONException e) {
        }
        
        return this;
    }
    
    @Override
    public JSONObjectExt put(String key, boolean value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
        }
        
        return this;
        }
    
    public JSONObjectExt put(String key, JSONArray value) {
        if (value == null) {
            return this;
        }

        try {
            super.put(key, value);
        } catch (JSONException e) {
        }
        
        return this;
    }
    
    public JSONObjectExt put(String key, JSONObject value) {
        if (value == null) {
            return this;
        }
        
        try {
            super.put(key, value);
        } catch (JSONException e) {
        }
        
        return this;
    }
    
    @Override
    public JSONObjectExt put(String key, int value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
        }
        
        return this;
    }

    @Override
    public boolean getBoolean(String key) {
        boolean value = false;
        
        // isNull is true both for an absent key and for an explicit JSON null, so both give false
        // without attempting a conversion.
        if (super.isNull(key)) {
            return value;
        }
        
        try {
           // A value that org.json cannot turn into a boolean, such as "yes", throws here and the
           // catch leaves the false default.
           value = super.getBoolean(key);
        } catch (JSONException e) {
        }
        
        return value;
    }
    
    @Override
    public int getInt(String key) {
        int value = 0;
        
        if (super.isNull(key)) {
            return value;
        }
        
        try {
            // A non-numeric value such as "abc" leaves 0, which callers cannot tell apart from a
            // stored 0.
            value = super.getInt(key);
        } catch (JSONException e) {
        }
        
        return value;
    }
    
    @Override
    public String getString(String key) {
        String value = null;
        
        if (super.isNull(key)) {
            // Callers must null-check: null means the key is absent, holds JSON null, or could not
            // be read as a string.
            return value;
        }
        
        try {
            value = super.getString(key);
        } catch (JSONException e) {
        }
        
        return value;
    }
    
    @Override
    public JSONArrayExt getJSONArray(String key) {
        JSONArrayExt value = null;
        
        if (super.isNull(key)) {
            return value;
        }
        
        try {
            // A value under key that is not an array makes super throw, so the result is null
            // rather than an exception.
            value = new JSONArrayExt(super.getJSONArray(key));
        } catch (JSONException e) {
        }
        
        return value;
    }
    
    @Override
    public JSONObjectExt getJSONObject(String key) {
        JSONObjectExt value = null;
        
        if (super.isNull(key)) {
            return value;
        }
        
        try {
            // Goes through the copying constructor, so edits to the returned object do not reach
            // the nested object stored here.
            value = new JSONObjectExt(super.getJSONObject(key));
        } catch (JSONException e) {
        }
        
        return value;
    }
}
