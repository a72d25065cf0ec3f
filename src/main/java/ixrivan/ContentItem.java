/*
 * Converts a content entry (id, type, uri, title, start time and duration) between a plain field
 * holder and a JSONObject. Both directions use the same keys, so a value that is written can be
 * read back.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ContentItem
{
    public String id;
    public String type;
    public String uri;
    public String title;
    public String startDateTime;
    public Integer durationSec;

    public static class ContentItemSerializer implements JsonSerializer2<ContentItem>
    {
        /**
         * The serializer has no fields, so one shared instance serves every caller.
         */
        public static final ContentItemSerializer INSTANCE = new ContentItemSerializer();

        @Override
        public ContentItem fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            ContentItem contentItem = new ContentItem();

            // The string fields use the optional getters, so absent keys can leave them null.
            contentItem.id              = JsonUtils.getOptionalString(root, "id");
            contentItem.type            = JsonUtils.getOptionalString(root, "type");
            contentItem.uri             = JsonUtils.getOptionalString(root, "uri");
            contentItem.title           = JsonUtils.getOptionalString(root, "title");
            contentItem.startDateTime   = JsonUtils.getOptionalString(root, "startDateTime");
            // Duration uses a fallback of 0 rather than the optional getter.
            contentItem.durationSec     = JsonUtils.getInteger(root, "durationSec", 0);

            return contentItem;
        }

        @Override
        public JSONObject toJson(ContentItem contentItem)
        {
            if (contentItem == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            // Writes the keys that fromJson reads.
            JsonUtils.putOptionalString(root, "id", contentItem.id);
            JsonUtils.putOptionalString(root, "type", contentItem.type);
            JsonUtils.putOptionalString(root, "uri", contentItem.uri);
            JsonUtils.putOptionalString(root, "title", contentItem.title);
            JsonUtils.putOptionalString(root, "startDateTime", contentItem.startDateTime);
            JsonUtils.putInteger(root, "durationSec", contentItem.durationSec);

            return root;
        }
    }
}
