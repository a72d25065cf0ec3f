/*
 * Pairs a source string with a type string and converts them to and from org.json through the
 * nested Converter. Null input gives null output in both directions, and both keys equal their
 * field names.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentCountSource {
    public String source;
    public String type;

    public static class Converter extends JsonConverter<ContentCountSource> {
        public Converter() {
        }

        public JSONObject toJson(ContentCountSource output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "source", output.source);
                this.putOptional(obj, "type", output.type);
            }

            return obj;
        }

        public ContentCountSource fromJson(JSONObject obj) {
            ContentCountSource output;
            if (obj == null) {
                output = null;
            } else {
                output = new ContentCountSource();
                output.source = JsonUtil.getString(obj, "source");
                // type falls back to "" when read, whereas source, written via putRequired, is
                // read with no fallback; so {"source":"s"} decodes to type "".
                output.type = JsonUtil.getString(obj, "type", "");
            }

            return output;
        }
    }
}
