/*
 * Holds a source string, Integer stIdx and cnt values, and type and target strings, and converts
 * them to and from a JSONObject through the nested Converter. Both converter methods return null
 * for null input.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentListSource
{
	public String source;
	public Integer stIdx;
	public Integer cnt;
	public String type;
	public String target;

	public ContentListSource()
	{
	}

    public static class Converter extends JsonConverter<ContentListSource> {
    	public JSONObject toJson(ContentListSource obj)
    	{
    		JSONObject json;
    		if (obj == null) {
    			json = null;
    		}
    		else {
    			json = new JSONObject();
    			// The source is the only field written with putRequired, and it is read back with
    			// the getString overload that takes no fallback.
    			putRequired(json, "source",  obj.source);
    			putOptional(json, "stIdx",  obj.stIdx);
    			putOptional(json, "cnt",  obj.cnt);
    			putOptional(json, "type",  obj.type);
    			putOptional(json, "target",  obj.target);
    		}
    		return json;
    	}

    	public ContentListSource fromJson(JSONObject json)
    	{
    		ContentListSource obj;
    		if (json == null) {
    			obj = null;
    		}
    		else {
    			obj = new ContentListSource();
    			obj.source                  = JsonUtil.getString  (json, "source");
    			// The stIdx field is given 0 as its fallback and cnt is given 50; the two strings
    			// below are given an empty string.
    			obj.stIdx                   = JsonUtil.getInt     (json, "stIdx", 0);
    			obj.cnt                     = JsonUtil.getInt     (json, "cnt", 50);
    			obj.type                    = JsonUtil.getString  (json, "type", "");
    			obj.target                  = JsonUtil.getString  (json, "target", "");
    		}
    		return obj;
    	}
    }
}
