/*
 * Maps a content URI to and from a JSON object: Converter writes the uri field under the key
 * "uri", and fromJson reads that same key back, so a round trip returns the same value.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * URI of one content.
 */
public class ContentURI
{
    public String uri;

    public static class Converter extends JsonConverter<ContentURI> {
        public Converter() {
        }

        public JSONObject toJson(ContentURI output) {
            JSONObject obj;
            // A null struct gives a null object rather than an empty one, and fromJson does the
            // same for a null object.
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "uri", output.uri);
            }

            return obj;
        }

        public ContentURI fromJson(JSONObject obj) {
            ContentURI output;
            if (obj == null) {
                output = null;
            } else {
                output = new ContentURI();
                output.uri = JsonUtil.getString(obj, "uri");
            }

            return output;
        }
    }
}
