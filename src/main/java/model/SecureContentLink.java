/*
 * Converts a link record to and from a JSON object through one shared adapter; reading gives only
 * the optional fields an empty-string default.
 */
package model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * A link whose data is encrypted: the ContentLink fields plus extra and the key ("encKey", as the
 * other encrypted payloads name it) the data is encrypted with.
 */
public class SecureContentLink {
    public String uri;
    public String data;
    public String extra;
    public String encryptionKey;

    public static class SecureContentLinkJsonAdapter implements JsonSerializer2<SecureContentLink> {
        /**
         * The adapter keeps no state, so this one instance can serve every caller.
         */
        public static final SecureContentLinkJsonAdapter INSTANCE = new SecureContentLinkJsonAdapter();

        @Override
        public SecureContentLink fromJson(JSONObject jsonObject) {
            // A null object gives a null link rather than an empty one.
            if (jsonObject == null) {
                return null;
            }
            SecureContentLink item = new SecureContentLink();
            // The uri is read without a default, unlike the three fields below.
            item.uri = JsonUtils.getString(jsonObject, "uri");
            // These fields are read with an empty string as the default when the key is absent.
            item.data = JsonUtils.getStringOrDefault(jsonObject, "data", "");
            item.extra = JsonUtils.getStringOrDefault(jsonObject, "extra", "");
            item.encryptionKey = JsonUtils.getStringOrDefault(jsonObject, "encKey", "");
            return item;
        }

        @Override
        public JSONObject toJson(SecureContentLink item) {
            if (item == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "uri", item.uri);
            // The optional fields go through putOptionalString and the uri through putString,
            // matching how fromJson treats them.
            JsonUtils.putOptionalString(jsonObject, "data", item.data);
            JsonUtils.putOptionalString(jsonObject, "extra", item.extra);
            JsonUtils.putOptionalString(jsonObject, "encKey", item.encryptionKey);
            return jsonObject;
        }
    }
}
