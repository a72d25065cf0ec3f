/*
 * Holds a content rating: country, rating string, rating system and a minimum age. A singleton
 * mapper converts it to and from JSONObject and returns null for null input.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ContentRating {
    public String country;
    public String rating;
    public String system;
    /**
     * Integer rather than int, so a directly built instance can leave it null. fromJson always
     * fills it.
     */
    public Integer limitAge;

    public static class ContentRatingJson implements JsonSerializer2<ContentRating> {

        public static final ContentRatingJson INSTANCE = new ContentRatingJson();

        @Override
        public ContentRating fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ContentRating rating = new ContentRating();
            rating.rating = JsonUtils.optString(json, "rating", "");
            rating.system = JsonUtils.optString(json, "system", "");
            rating.country = JsonUtils.optString(json, "country", "");
            // -1 stands for a missing limitAge key. fromJson therefore never leaves limitAge null,
            // and the three strings default to "".
            rating.limitAge = JsonUtils.optInt(json, "limitAge", -1);
            return rating;
        }

        @Override
        public JSONObject toJson(ContentRating rating) {
            if (rating == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            JsonUtils.putOptString(json, "rating", rating.rating);
            JsonUtils.putOptString(json, "system", rating.system);
            JsonUtils.putOptString(json, "country", rating.country);
            // Writes limitAge through the optional int form. After a fromJson round trip it holds
            // -1 rather than null when the key was absent.
            JsonUtils.putOptInt(json, "limitAge", rating.limitAge);
            return json;
        }
    }
}
