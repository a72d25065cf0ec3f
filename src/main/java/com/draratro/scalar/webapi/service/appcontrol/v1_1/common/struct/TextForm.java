/*
 * Wraps a single text string and converts it to and from a JSONObject through the nested
 * Converter; each direction maps null input to null.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class TextForm
{
    public String text;

    /**
      * Converter of TextForm and JSONObject.
      */
    public static class Converter extends JsonConverter<TextForm> {
        @Override
        public JSONObject toJson(TextForm textForm)
        {
            if (textForm == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();
            // text is the only key and is written with putRequired.
            putRequired(jsonobj, "text", textForm.text);

            return jsonobj;
        }

        @Override
        public TextForm fromJson(JSONObject jsonobj)
        {
            if (jsonobj == null) {
                return null;
            }

            TextForm textForm = new TextForm();
            // Read with the two-argument lookup, so no fallback value is supplied.
            textForm.text = JsonUtil.getString(jsonobj, "text");

            return textForm;
        }
    }
}
