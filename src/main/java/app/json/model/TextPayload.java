/*
 * JSON model holding one text field under "text"; its stateless serializer maps null to null in
 * both directions.
 */
package app.json.model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class TextPayload {
    public String text;

    public static class TextPayloadSerializer implements JsonSerializer2<TextPayload> {
        public static final TextPayloadSerializer INSTANCE = new TextPayloadSerializer();

        @Override
        public JSONObject toJson(TextPayload textPayload) {
            if (textPayload == null) {
                return null;
            }
            JSONObject jSONObject = new JSONObject();
            // Uses putNullableString, as EncryptedPayload does for the same key, so both models
            // write text the same way.
            JsonUtils.putNullableString(jSONObject, "text", textPayload.text);
            return jSONObject;
        }

        @Override
        public TextPayload fromJson(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            TextPayload textPayload = new TextPayload();
            // No default is supplied here, unlike the "encKey" reads.
            textPayload.text = JsonUtils.getString(jSONObject, "text");
            return textPayload;
        }
    }
}
