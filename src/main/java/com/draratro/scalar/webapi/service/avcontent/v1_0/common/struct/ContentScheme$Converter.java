package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * Maps ContentScheme under the single required key "scheme".
 */
public class ContentScheme$Converter extends JsonConverter<ContentScheme> {
    public ContentScheme$Converter() {
    }

    public JSONObject toJson(ContentScheme output) {
        JSONObject obj;
        if (output == null) {
            obj = null;
        } else {
            obj = new JSONObject();
            this.putRequired(obj, "scheme", output.scheme);
        }

        return obj;
    }

    public ContentScheme fromJson(JSONObject obj) {
        ContentScheme output;
        // A null JSON object yields null.
        if (obj == null) {
            output = null;
        } else {
            output = new ContentScheme();
            // Read without a fallback, because scheme is required.
            output.scheme = JsonUtil.getString(obj, "scheme");
        }

        return output;
    }
}
