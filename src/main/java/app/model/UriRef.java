/*
 * Holds a single uri string and converts it to and from JSON under the key "uri". The shared
 * INSTANCE serializer returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class UriRef {


    public String uri;

    public static class UriRefSerializer implements JsonSerializer<UriRef> {
        public static final UriRefSerializer INSTANCE = new UriRefSerializer();

        @Override
        public UriRef fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            UriRef uriRef = new UriRef();
            // The only field, read with getString and no default.
            uriRef.uri = JsonUtils.getString(jsonObject, "uri");

            return uriRef;
        }

        @Override
        public JSONObject toJson(UriRef uriRef) {
            if (uriRef == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "uri", uriRef.uri);

            return jsonObject;
        }
    }
}
