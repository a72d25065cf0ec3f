/*
 * Carries a URL together with title, type and favicon strings, and converts between that object
 * and a JSONObject with the same four keys. In toJson, url is written first through putRequired
 * and the other three through putOptional; fromJson reads the same four keys back.
 */
package com.draratro.scalar.webapi.service.browser.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class TextURL {
    public String favicon;
    public String title;
    public String type;
    public String url;

    public static class Converter extends JsonConverter<TextURL> {
        public JSONObject toJson(TextURL param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            putRequired(json, "url", param.url);
            putOptional(json, "title", param.title);
            putOptional(json, "type", param.type);
            putOptional(json, "favicon", param.favicon);
            return json;
        }

        public TextURL fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            TextURL param = new TextURL();
            param.url = JsonUtil.getString(json, "url");
            // Unlike url, these three reads pass "" as a fallback argument, which pairs with their
            // optional writes in toJson.
            param.title = JsonUtil.getString(json, "title", "");
            param.type = JsonUtil.getString(json, "type", "");
            param.favicon = JsonUtil.getString(json, "favicon", "");
            return param;
        }
    }
}
