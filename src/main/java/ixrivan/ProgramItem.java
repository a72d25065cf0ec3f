/*
 * Converts a programme entry to and from a JSONObject with matching keys. Most fields are optional
 * strings, and duration is an optional integer. Only repeatType is read with a fixed fallback.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ProgramItem
{
    public String id;
    public String title;
    public String type;
    public String uri;
    public String startDateTime;
    public Integer durationSec;
    public String repeatType;

    public static class ProgramItemSerializer implements JsonSerializer2<ProgramItem>
    {
        /**
         * The serializer has no state, so it is shared as a single instance.
         */
        public static final ProgramItemSerializer INSTANCE = new ProgramItemSerializer();

        @Override
        public ProgramItem fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            ProgramItem item = new ProgramItem();

            item.id                = JsonUtils.getOptionalString(root, "id");
            item.title             = JsonUtils.getOptionalString(root, "title");
            item.type              = JsonUtils.getOptionalString(root, "type");
            item.uri               = JsonUtils.getOptionalString(root, "uri");
            item.startDateTime     = JsonUtils.getOptionalString(root, "startDateTime");
            // Unlike ContentItem, duration is read as optional here and may stay null.
            item.durationSec       = JsonUtils.getOptionalInteger(root, "durationSec");
            // repeatType falls back to "1" when the key is missing.
            item.repeatType        = JsonUtils.getString(root, "repeatType", "1");

            return item;
        }

        @Override
        public JSONObject toJson(ProgramItem item)
        {
            if (item == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            JsonUtils.putOptionalString(root, "id", item.id);
            JsonUtils.putOptionalString(root, "title", item.title);
            JsonUtils.putOptionalString(root, "type", item.type);
            JsonUtils.putOptionalString(root, "uri", item.uri);
            JsonUtils.putOptionalString(root, "startDateTime", item.startDateTime);
            JsonUtils.putOptionalInteger(root, "durationSec", item.durationSec);
            // repeatType is written with the plain putString, while the other fields use the
            // optional writers.
            JsonUtils.putString(root, "repeatType", item.repeatType);

            return root;
        }
    }

}
