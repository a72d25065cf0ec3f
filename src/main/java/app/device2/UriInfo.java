/*
 * Wraps a single uri string and converts it to and from an org.json object under the key "uri",
 * returning null for null input in both directions.
 */
package app.device2;

import json.JsonSerializer2;
import json.JsonUtils;

import org.json.JSONObject;

public class UriInfo {

    public String uri;


    public static class UriInfoSerializer implements JsonSerializer2<UriInfo> {

        public static final UriInfoSerializer INSTANCE = new UriInfoSerializer();



        @Override
        public UriInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            UriInfo object = new UriInfo();
            // Passes "" as the default for the uri key, unlike StorageInfo, which reads uri with
            // no default.
            object. uri = JsonUtils.getString(jsonObject, "uri", "");
            return object;
        }



        @Override
        public JSONObject toJson(UriInfo object) {
            if (object == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putStringOrNull(jsonObject, "uri", object.uri);
            return jsonObject;
        }
    }
}
