/*
 * Converts a scheduled recording, made of uri, title, start time, duration and repeat type, to and
 * from a JSONObject. Title, duration and repeat type get fallbacks when read, while uri and start
 * time stay optional.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ScheduledRecordingItem
{
    public String uri;
    public String title;
    public String startDateTime;
    public Integer durationSec;
    public String repeatType;


    public static class ScheduledRecordingSerializer implements JsonSerializer2<ScheduledRecordingItem>
    {
        /**
         * The serializer has no state, so it is shared as a single instance.
         */
        public static final ScheduledRecordingSerializer INSTANCE = new ScheduledRecordingSerializer();

        @Override
        public ScheduledRecordingItem fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            ScheduledRecordingItem item = new ScheduledRecordingItem();

            item.uri               = JsonUtils.getOptionalString(root, "uri");
            // A missing title becomes an empty string.
            item.title             = JsonUtils.getString(root, "title", "");
            item.startDateTime     = JsonUtils.getOptionalString(root, "startDateTime");
            // Fallbacks: duration becomes 0 and repeatType "1".
            item.durationSec       = JsonUtils.getInteger(root, "durationSec", 0);
            item.repeatType        = JsonUtils.getString(root, "repeatType", "1");

            return item;
        }

        @Override
        public JSONObject toJson(ScheduledRecordingItem item)
        {
            if (item == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            // Writes the keys that fromJson reads, using plain putters for the fields that had
            // fallbacks.
            JsonUtils.putOptionalString(root, "uri", item.uri);
            JsonUtils.putString(root, "title", item.title);
            JsonUtils.putOptionalString(root, "startDateTime", item.startDateTime);
            JsonUtils.putInteger(root, "durationSec", item.durationSec);
            JsonUtils.putString(root, "repeatType", item.repeatType);

            return root;
        }
    }

}
