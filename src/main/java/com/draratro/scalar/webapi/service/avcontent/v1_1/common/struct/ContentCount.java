/*
 * Holds one count value and converts it to and from a JSONObject through the nested Converter.
 * Each direction maps null input to null output. The count is written with putRequired and read
 * with the getInt overload that takes no fallback.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentCount
{
	public Integer count;

	public ContentCount()
	{
	}

    public static class Converter extends JsonConverter<ContentCount> {
    	public JSONObject toJson(ContentCount obj)
    	{
    		JSONObject json;
    		if (obj == null) {
    			json = null;
    		}
    		else {
    			json = new JSONObject();
    			putRequired(json, "count",  obj.count);
    		}
    		return json;
    	}

    	public ContentCount fromJson(JSONObject json)
    	{
    		ContentCount obj;
    		if (json == null) {
    			obj = null;
    		}
    		else {
    			obj = new ContentCount();
    			obj.count                   = JsonUtil.getInt     (json, "count");
    		}
    		return obj;
    	}
    }
}
