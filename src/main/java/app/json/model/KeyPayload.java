/*
 * JSON model holding only an encryption key, stored under "encKey" by its serializer.
 */
package app.json.model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class KeyPayload {
    public String encryptionKey;

    public static class KeyPayloadSerializer implements JsonSerializer2<KeyPayload> {
        /**
         * Stateless, so the single shared instance is reusable.
         */
        public static final KeyPayloadSerializer INSTANCE = new KeyPayloadSerializer();

        @Override
        public JSONObject toJson(KeyPayload keyPayload) {
            // Null input gives null output in both directions.
            if (keyPayload == null) {
                return null;
            }
            JSONObject jSONObject = new JSONObject();
            JsonUtils.putString(jSONObject, "encKey", keyPayload.encryptionKey);
            return jSONObject;
        }

        @Override
        public KeyPayload fromJson(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            KeyPayload keyPayload = new KeyPayload();
            // A missing "encKey" field is read as an empty string rather than null.
            keyPayload.encryptionKey = JsonUtils.getStringOrDefault(jSONObject, "encKey", "");
            return keyPayload;
        }
    }
}
