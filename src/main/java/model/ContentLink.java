/*
 * Plain uri/data pair with a singleton JSON adapter that maps it to and from a JSONObject with the
 * keys uri and data. On reading, a missing data becomes an empty string through
 * getStringOrDefault; on writing, data goes through putOptionalString. A null input gives null in
 * both directions.
 */
package model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ContentLink {
    public String uri;
    public String data;

    public static class ContentLinkJsonAdapter implements JsonSerializer2<ContentLink> {
        public static final ContentLinkJsonAdapter INSTANCE = new ContentLinkJsonAdapter();

        @Override
        public ContentLink fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            ContentLink item = new ContentLink();
            item.uri = JsonUtils.getString(jsonObject, "uri");
            item.data = JsonUtils.getStringOrDefault(jsonObject, "data", "");
            return item;
        }

        @Override
        public JSONObject toJson(ContentLink item) {
            if (item == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "uri", item.uri);
            JsonUtils.putOptionalString(jsonObject, "data", item.data);
            return jsonObject;
        }
    }
}
