/*
 * Wraps a single encKey string and converts it to and from a JSONObject through the nested
 * Converter, returning null for null input.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class TextFormEncKey
{
    public String encKey;

    /**
      * Converter of TextFormEncKey and JSONObject.
      */
    public static class Converter extends JsonConverter<TextFormEncKey> {
        @Override
        public JSONObject toJson(TextFormEncKey textFormEncKey)
        {
            if (textFormEncKey == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();
            // The sole key is written with putOptional rather than putRequired.
            putOptional(jsonobj, "encKey", textFormEncKey.encKey);

            return jsonobj;
        }

        @Override
        public TextFormEncKey fromJson(JSONObject jsonobj)
        {
            if (jsonobj == null) {
                return null;
            }

            TextFormEncKey textFormEncKey = new TextFormEncKey();
            // encKey is read with a fallback argument, matching the optional write above.
            textFormEncKey.encKey = JsonUtil.getString(jsonobj, "encKey", "");

            return textFormEncKey;
        }
    }
}
