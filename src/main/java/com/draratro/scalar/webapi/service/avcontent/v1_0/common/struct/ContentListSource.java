/*
 * Carries a source string plus a start index stIdx, a count cnt and a type, converted to and from
 * org.json by the nested Converter under keys equal to the field names. Null maps to null in both
 * directions. toJson writes only source through putRequired and the other three through
 * putOptional.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ContentListSource {
    public String source;
    public Integer stIdx;
    public Integer cnt;
    public String type;

    public static class Converter extends JsonConverter<ContentListSource> {
        public Converter() {
        }

        public JSONObject toJson(ContentListSource output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "source", output.source);
                this.putOptional(obj, "stIdx", output.stIdx);
                this.putOptional(obj, "cnt", output.cnt);
                this.putOptional(obj, "type", output.type);
            }

            return obj;
        }

        public ContentListSource fromJson(JSONObject obj) {
            ContentListSource output;
            if (obj == null) {
                output = null;
            } else {
                output = new ContentListSource();
                output.source = JsonUtil.getString(obj, "source");
                // Read fallbacks are 0 for stIdx, 50 for cnt and "" for type, so {"source":"s"}
                // decodes to stIdx 0, cnt 50 and type "", while source has no fallback.
                output.stIdx = JsonUtil.getInt(obj, "stIdx", 0);
                output.cnt = JsonUtil.getInt(obj, "cnt", 50);
                output.type = JsonUtil.getString(obj, "type", "");
            }

            return output;
        }
    }
}
