/*
 * Wraps one source string and converts it to and from org.json through the nested Converter under
 * the key "source". Each direction returns null for null input. Otherwise toJson writes the key
 * through putRequired and fromJson reads it with a getter that takes no fallback, so no default
 * value applies.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentSource {
    public String source;

    public static class Converter extends JsonConverter<ContentSource> {
        public Converter() {
        }

        public JSONObject toJson(ContentSource output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "source", output.source);
            }

            return obj;
        }

        public ContentSource fromJson(JSONObject obj) {
            ContentSource output;
            if (obj == null) {
                output = null;
            } else {
                output = new ContentSource();
                output.source = JsonUtil.getString(obj, "source");
            }

            return output;
        }
    }
}
