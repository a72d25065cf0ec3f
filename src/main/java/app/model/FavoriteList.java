/*
 * Pairs a favorites source name with an array of content strings and converts them to and from
 * JSON. The keys "favSource" and "contents" match the field names. The shared INSTANCE serializer
 * returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class FavoriteList {


    public String favSource;
    public String[] contents;

    public static class FavoriteListSerializer implements JsonSerializer<FavoriteList> {
        public static final FavoriteListSerializer INSTANCE = new FavoriteListSerializer();

        @Override
        public FavoriteList fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            FavoriteList item = new FavoriteList();
            item.favSource = JsonUtils.getString(jsonObject, "favSource");
            // The contents array goes through the array helpers in both directions.
            item.contents = JsonUtils.getStringArray(jsonObject, "contents");

            return item;
        }

        @Override
        public JSONObject toJson(FavoriteList item) {
            if (item == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "favSource", item.favSource);
            // Uses the same "contents" key that fromJson reads.
            JsonUtils.putStringArray(jsonObject, "contents", item.contents);

            return jsonObject;
        }
    }
}
