/*
 * Pairs a text string with an encKey and converts them to and from a JSONObject through the nested
 * Converter, returning null for null input.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class EncTextForm
{
    public String encKey;
    public String text;

    /**
      * Converter of EncTextForm and JSONObject.
      */
    public static class Converter extends JsonConverter<EncTextForm> {
        @Override
        public JSONObject toJson(EncTextForm encTextForm)
        {
            if (encTextForm == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();

            // encKey is optional on write, while text must be present via putRequired.
            putOptional(jsonobj, "encKey", encTextForm.encKey);
            putRequired(jsonobj, "text", encTextForm.text);

            return jsonobj;
        }

        @Override
        public EncTextForm fromJson(JSONObject jsonobj)
        {
            if (jsonobj == null) {
                return null;
            }

            EncTextForm encTextForm = new EncTextForm();

            // encKey is read with a fallback argument; text uses the two-argument lookup with
            // none.
            encTextForm.encKey = JsonUtil.getString(jsonobj, "encKey", "");
            encTextForm.text = JsonUtil.getString(jsonobj, "text");

            return encTextForm;
        }
    }
}
