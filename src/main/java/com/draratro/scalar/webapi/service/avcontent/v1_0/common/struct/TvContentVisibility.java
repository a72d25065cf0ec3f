/*
 * Carries a uri plus three visibility strings and converts them to and from org.json through the
 * nested Converter, using keys equal to the field names. Only uri is written with putRequired and
 * read without a fallback. epgVisibility, channelSurfingVisibility and visibility go through
 * putOptional and fall back to "" on read. Null input returns null in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class TvContentVisibility {
    public String uri;
    public String epgVisibility;
    public String channelSurfingVisibility;
    public String visibility;

    public static class Converter extends JsonConverter<TvContentVisibility> {
        public Converter() {
        }

        public JSONObject toJson(TvContentVisibility output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "uri", output.uri);
                this.putOptional(obj, "epgVisibility", output.epgVisibility);
                this.putOptional(obj, "channelSurfingVisibility", output.channelSurfingVisibility);
                this.putOptional(obj, "visibility", output.visibility);
            }

            return obj;
        }

        /**
         * So {"uri":"u"} decodes to an object whose three visibility fields are all "", the same
         * result as keys sent as empty strings.
         */
        public TvContentVisibility fromJson(JSONObject obj) {
            TvContentVisibility output;
            if (obj == null) {
                output = null;
            } else {
                output = new TvContentVisibility();
                output.uri = JsonUtil.getString(obj, "uri");
                output.epgVisibility = JsonUtil.getString(obj, "epgVisibility", "");
                output.channelSurfingVisibility = JsonUtil.getString(obj, "channelSurfingVisibility", "");
                output.visibility = JsonUtil.getString(obj, "visibility", "");
            }

            return output;
        }
    }
}
