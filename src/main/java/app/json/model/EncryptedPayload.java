/*
 * JSON model for a key and text pair; its serializer writes encryptionKey under "encKey" and text
 * under "text", and reads them back from the same keys.
 */
package app.json.model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class EncryptedPayload {
    public String encryptionKey;
    public String text;

    public static class EncryptedPayloadSerializer implements JsonSerializer2<EncryptedPayload> {
        /**
         * The serializer holds no state, so this one instance can be shared.
         */
        public static final EncryptedPayloadSerializer INSTANCE = new EncryptedPayloadSerializer();

        @Override
        public JSONObject toJson(EncryptedPayload encryptedPayload) {
            if (encryptedPayload == null) {
                return null;
            }
            JSONObject jSONObject = new JSONObject();
            JsonUtils.putString(jSONObject, "encKey", encryptedPayload.encryptionKey);
            JsonUtils.putNullableString(jSONObject, "text", encryptedPayload.text);
            return jSONObject;
        }

        @Override
        public EncryptedPayload fromJson(JSONObject jSONObject) {
            // Null maps to null in both directions; a missing "encKey" reads as an empty string,
            // not null.
            if (jSONObject == null) {
                return null;
            }
            EncryptedPayload encryptedPayload = new EncryptedPayload();
            encryptedPayload.encryptionKey = JsonUtils.getStringOrDefault(jSONObject, "encKey", "");
            encryptedPayload.text = JsonUtils.getString(jSONObject, "text");
            return encryptedPayload;
        }
    }
}
