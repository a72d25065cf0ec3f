/*
 * Describes an event by its name plus url, title, desc, an auto-open flag and a message, and
 * converts it to and from a JSONObject. Only eventName is written through putRequired and read
 * without a fallback; each other key is written through putOptional and read with a fallback
 * argument.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class NotifyEvent {
    public String desc;
    public String eventName;
    /**
     * A boxed Boolean: fromJson passes false as its fallback, while an instance built directly
     * leaves it null.
     */
    public Boolean isAutoOpen;
    public String message;
    public String title;
    public String url;

    public static class Converter extends JsonConverter<NotifyEvent> {
        public JSONObject toJson(NotifyEvent param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // eventName is written first and is the only key written through putRequired.
            putRequired(json, "eventName", param.eventName);
            putOptional(json, "url", param.url);
            putOptional(json, "title", param.title);
            putOptional(json, "desc", param.desc);
            putOptional(json, "isAutoOpen", param.isAutoOpen);
            putOptional(json, "message", param.message);
            return json;
        }

        public NotifyEvent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            NotifyEvent param = new NotifyEvent();
            param.eventName = JsonUtil.getString(json, "eventName");
            // The string fields pass "" as their fallback, which pairs with their putOptional
            // writes above.
            param.url = JsonUtil.getString(json, "url", "");
            param.title = JsonUtil.getString(json, "title", "");
            param.desc = JsonUtil.getString(json, "desc", "");
            param.isAutoOpen = JsonUtil.getBoolean(json, "isAutoOpen", false);
            param.message = JsonUtil.getString(json, "message", "");
            return param;
        }
    }
}
