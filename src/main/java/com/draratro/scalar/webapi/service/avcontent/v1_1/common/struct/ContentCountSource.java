/*
 * Holds a source string plus type and target strings, and converts them to and from a JSONObject
 * through the nested Converter. Either direction returns null for null input.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentCountSource
{
	public String source;
	public String type;
	public String target;

	public ContentCountSource()
	{
	}

    /**
      * Converter of ContentCountSource and JSONObject.
      */
    public static class Converter extends JsonConverter<ContentCountSource> {
    	public JSONObject toJson(ContentCountSource obj)
    	{
    		JSONObject json;
    		if (obj == null) {
    			json = null;
    		}
    		else {
    			json = new JSONObject();
    			putRequired(json, "source",  obj.source);
    			putOptional(json, "type",  obj.type);
    			putOptional(json, "target",  obj.target);
    		}
    		return json;
    	}

    	public ContentCountSource fromJson(JSONObject json)
    	{
    		ContentCountSource obj;
    		if (json == null) {
    			obj = null;
    		}
    		else {
    			obj = new ContentCountSource();
    			// The source is read with the overload that takes no fallback, which matches
    			// putRequired in toJson; type and target below pass an empty string as their
    			// fallback.
    			obj.source                  = JsonUtil.getString  (json, "source");
    			obj.type                    = JsonUtil.getString  (json, "type", "");
    			obj.target                  = JsonUtil.getString  (json, "target", "");
    		}
    		return obj;
    	}
    }
}
