/*
 * Builds a serializable user entry from a JSON object. Name, Facebook ID, CSX ID and picture URL
 * are read as optional strings that become empty when absent, and the latest activity is read as a
 * nested object.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CompositeUser implements Serializable {
    private static final long serialVersionUID = 8378425189352760254L;

    private static final String nameKey = "name";
    private static final String facebookIdKey = "fb_id";
    private static final String csxIdKey = "csx_id";
    private static final String pictureUrlKey = "pic_url";
    private static final String latestActivityKey = "latest_activity";

    public final String name;
    public final String facebookID;
    public final String csxID;
    public final String pictureUrl;
    public final Activity latestActivity;

    public CompositeUser(JSONObject obj) throws JSONException {
        this.name = obj.optString(nameKey);
        this.facebookID = obj.optString(facebookIdKey);
        this.csxID = obj.optString(csxIdKey);
        this.pictureUrl = obj.optString(pictureUrlKey);
        // A latest_activity value that is present but not an object makes getJSONObject throw
        // JSONException. An absent one yields an activity with UNDEFINED types and an empty date,
        // so latestActivity is never null.
        if (obj.has(latestActivityKey)) {
            this.latestActivity = new Activity(obj.getJSONObject(latestActivityKey));
        } else {
            this.latestActivity = new Activity();
        }
    }

    public static class Activity implements Serializable {
        private static final long serialVersionUID = 7023924498386000549L;

        private static final String dateKey = "date";

        public final ActivityType activityType;
        public final ItemType itemType;
        public final String date;

        /**
         * An unknown or missing activity type becomes UNDEFINED through ActivityType.getType, and
         * a missing date becomes an empty string.
         */
        private Activity(JSONObject obj) {
            this.activityType = ActivityType.getType(obj.optString(ActivityType.KEY));
            this.itemType = ItemType.getType(obj.optString("item_type"));
            this.date = obj.optString(dateKey);
        }

        private Activity() {
            this.activityType = ActivityType.UNDEFINED;
            this.itemType = ItemType.UNDEFINED;
            this.date = "";
        }

    }
}
