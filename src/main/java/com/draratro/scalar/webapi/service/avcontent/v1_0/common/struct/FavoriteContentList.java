/*
 * Carries one source's favorite contents to and from JSON. toJson puts favSource and contents
 * under keys named as the fields, and fromJson reads the same two keys into a new instance, with
 * the list read through JsonUtil.getStringArray. Null maps to null in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Favorite contents of one source.
 */
public class FavoriteContentList
{
    public String favSource;
    public String[] contents;

    public static class Converter extends JsonConverter<FavoriteContentList> {
        public Converter() {
        }

        public JSONObject toJson(FavoriteContentList output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "favSource", output.favSource);
                this.putRequired(obj, "contents", output.contents);
            }

            return obj;
        }

        public FavoriteContentList fromJson(JSONObject obj) {
            FavoriteContentList output;
            if (obj == null) {
                output = null;
            } else {
                output = new FavoriteContentList();
                output.favSource = JsonUtil.getString(obj, "favSource");
                // The list comes back as a String[], the same type that toJson hands to
                // putRequired.
                output.contents = JsonUtil.getStringArray(obj, "contents");
            }

            return output;
        }
    }
}
