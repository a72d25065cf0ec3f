/*
 * Wraps a single count and converts it to and from org.json through the nested Converter, using
 * the key "count" in both directions. toJson and fromJson each return null for null input.
 * Otherwise count is written with putRequired and read with a getter that takes no fallback, so no
 * default value is ever substituted.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentCount {
    public Integer count;

    public static class Converter extends JsonConverter<ContentCount> {
        public Converter() {
        }

        public JSONObject toJson(ContentCount output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "count", output.count);
            }

            return obj;
        }

        public ContentCount fromJson(JSONObject obj) {
            ContentCount output;
            if (obj == null) {
                output = null;
            } else {
                output = new ContentCount();
                output.count = JsonUtil.getInt(obj, "count");
            }

            return output;
        }
    }
}
