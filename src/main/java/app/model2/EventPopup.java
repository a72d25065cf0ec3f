/*
 * Describes a popup tied to a named event, with a link, title, description, auto-open flag and
 * message, and converts it to and from JSON through a shared converter instance. eventName is the
 * only field read and written with the plain calls. Every other field is read with a default and
 * written with a non-null variant.
 */
package app.model2;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class EventPopup {
    public String eventName;
    public String url;
    public String title;
    public String desc;
    public Boolean isAutoOpen;
    public String message;

    public static class EventPopupConverter implements JsonSerializer2<EventPopup> {
        public static final EventPopupConverter INSTANCE = new EventPopupConverter();

        @Override
        public EventPopup fromJson(JSONObject object) {
            EventPopup target = null;
            // A null JSON object returns null, not an empty popup.
            if (null != object) {
                target = new EventPopup();
                target.eventName = JsonUtils.getString(object, "eventName");
                target.url = JsonUtils.getStringOrDefault(object, "url", "");
                target.title = JsonUtils.getStringOrDefault(object, "title", "");
                target.desc = JsonUtils.getStringOrDefault(object, "desc", "");
                // isAutoOpen gets false as its default, and the four text fields get "" as theirs.
                target.isAutoOpen = JsonUtils.getBooleanOrDefault(object, "isAutoOpen", false);
                target.message = JsonUtils.getStringOrDefault(object, "message", "");
            }
            return target;
        }

        @Override
        public JSONObject toJson(EventPopup object) {
            JSONObject target = null;
            if (null != object) {
                target = new JSONObject();
                // Only eventName uses putString; the other fields go through the non-null puts,
                // matching the defaulted reads in fromJson.
                JsonUtils.putString(target, "eventName", object.eventName);
                JsonUtils.putNonNullString(target, "url", object.url);
                JsonUtils.putNonNullString(target, "title", object.title);
                JsonUtils.putNonNullString(target, "desc", object.desc);
                JsonUtils.putNonNullBoolean(target, "isAutoOpen", object.isAutoOpen);
                JsonUtils.putNonNullString(target, "message", object.message);
            }
            return target;
        }
    }
}
