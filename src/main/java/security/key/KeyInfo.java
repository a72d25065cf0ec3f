/*
 * Holds a device public key and converts it to and from a JSONObject under the "publicKey" key
 * through the nested adapter, which reads and writes with JsonUtils. A null JSONObject or null
 * KeyInfo gives null in the other direction.
 */
package security.key;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * @brief KeyInfo 暗号キーを保持するクラス
 */
public class KeyInfo  {
    /**
     * @brief　機器の公開鍵
     */
    public String publicKey;

    public static class KeyInfoJsonAdapter implements JsonSerializer2<KeyInfo> {
        /**
         * The adapter keeps no state, so this one shared instance can serve every conversion.
         */
        public static final KeyInfoJsonAdapter INSTANCE = new KeyInfoJsonAdapter();

        @Override
        public KeyInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            KeyInfo response = new KeyInfo();
            response.publicKey = JsonUtils.optString(json, "publicKey");
            return response;
        }

        @Override
        public JSONObject toJson(KeyInfo target) {
            if (target == null) {
                return null;
            }
            JSONObject json = new JSONObject();

            JsonUtils.putString(json, "publicKey", target.publicKey);
            return json;
        }

    }
}
