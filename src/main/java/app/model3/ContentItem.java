/*
 * Models one content entry as eight public fields and maps it to and from a JSON object whose keys
 * match the field names exactly. The nested adapter is stateless and shared through INSTANCE.
 * fromJson builds a fresh object from the keys it finds, and toJson writes every field back under
 * the same key.
 */
package app.model3;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ContentItem {
    public String id;
    public String contentUri;
    public String type;
    public String uri;
    public String title;
    public String startDateTime;
    public Integer durationSec;
    public String delMode;

    public static class ContentItemJsonAdapter implements JsonSerializer2<ContentItem> {
        public static final ContentItemJsonAdapter INSTANCE = new ContentItemJsonAdapter();

        @Override
        public ContentItem fromJson(JSONObject jsonObject) {
            if (jsonObject == null) return null;
            ContentItem item = new ContentItem();
            item.id = JsonUtils.getStringOrDefault(jsonObject, "id", null);
            item.contentUri = JsonUtils.getStringOrDefault(jsonObject, "contentUri", null);
            // The type fallback is "recording", while the other string keys here fall back to
            // null. An entry with no type key is therefore read as a recording.
            item.type = JsonUtils.getStringOrDefault(jsonObject, "type", "recording");
            item.uri = JsonUtils.getStringOrDefault(jsonObject, "uri", null);
            item.title = JsonUtils.getStringOrDefault(jsonObject, "title", null);
            item.startDateTime = JsonUtils.getStringOrDefault(jsonObject, "startDateTime", null);
            // durationSec is given 0 as its fallback rather than null, unlike the string fields
            // around it.
            item.durationSec = JsonUtils.getIntOrDefault(jsonObject, "durationSec", 0);
            item.delMode = JsonUtils.getStringOrDefault(jsonObject, "delMode", null);
            return item;
        }

        @Override
        public JSONObject toJson(ContentItem object) {
            // A null item yields null rather than an empty JSON object, which matches how fromJson
            // handles null.
            if (object == null) return null;
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "id", object.id);
            JsonUtils.putString(json, "contentUri", object.contentUri);
            JsonUtils.putString(json, "type", object.type);
            JsonUtils.putString(json, "uri", object.uri);
            JsonUtils.putString(json, "title", object.title);
            JsonUtils.putString(json, "startDateTime", object.startDateTime);
            JsonUtils.putInteger(json, "durationSec", object.durationSec);
            JsonUtils.putString(json, "delMode", object.delMode);
            return json;
        }
    }
}
