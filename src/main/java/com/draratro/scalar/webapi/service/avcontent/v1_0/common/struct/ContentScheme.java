/*
 * Wraps one scheme string and converts it to and from org.json through the nested Converter under
 * the key "scheme". Each direction returns null for null input. Otherwise toJson writes the key
 * through putRequired and fromJson reads it with a getter that takes no fallback, so no default is
 * substituted.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentScheme {
    public String scheme;

    public static class Converter extends JsonConverter<ContentScheme> {
        public Converter() {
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
            if (obj == null) {
                output = null;
            } else {
                output = new ContentScheme();
                output.scheme = JsonUtil.getString(obj, "scheme");
            }

            return output;
        }
    }
}
