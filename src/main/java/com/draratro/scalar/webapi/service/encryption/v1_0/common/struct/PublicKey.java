/*
 * Wraps a single string under the JSON key "publicKey" and converts it in both directions through
 * its nested Converter; a null input gives a null output either way.
 */
package com.draratro.scalar.webapi.service.encryption.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class PublicKey {
    /**
     * Kept exactly as written to or read from JSON; this class does no parsing or checking of its
     * content.
     */
    public String publicKey;

    public static class Converter extends JsonConverter<PublicKey> {
        public JSONObject toJson(PublicKey param) {
            if (param == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            putRequired(json, "publicKey", param.publicKey);
            return json;
        }

        public PublicKey fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            PublicKey param = new PublicKey();
            param.publicKey = JsonUtil.getString(json, "publicKey");
            return param;
        }
    }
}
