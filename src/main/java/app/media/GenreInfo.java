/*
 * Carries genre identifiers at three levels plus a canonical genre string, converted to and from
 * JSON through the nested serializer with matching keys in both directions. Null input to either
 * method returns null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class GenreInfo {
    public Integer majorGenreId;
    public Integer middleGenreId;

    public Integer genreId;
    public String androidCanonicalGenre;

    // Json Serializer
    public static class GenreInfoJson implements JsonSerializer2<GenreInfo> {
        /**
         * Shared instance; the serializer keeps no state.
         */
        public static final GenreInfoJson INSTANCE = new GenreInfoJson();

        @Override
        public GenreInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            GenreInfo object = new GenreInfo();
            // All three ids fall back to -1, so a JSON object holding only genreId 5 parses to
            // majorGenreId -1, middleGenreId -1, genreId 5 and androidCanonicalGenre null.
            object.majorGenreId =
                    JsonUtils.optInt(json, "majorGenreId", -1);
            object.middleGenreId =
                    JsonUtils.optInt(json, "middleGenreId", -1);
            object.genreId =
                    JsonUtils.optInt(json, "genreId", -1);
            object.androidCanonicalGenre =
                    JsonUtils.optString(json, "androidCanonicalGenre", null);
            return object;
        }

        @Override
        public JSONObject toJson(GenreInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            // The ids go out through putOptInt and the string through putOptString, matching the
            // opt reads in fromJson.
            JsonUtils.putOptInt(json, "majorGenreId", object.majorGenreId);
            JsonUtils.putOptInt(json, "middleGenreId", object.middleGenreId);
            JsonUtils.putOptInt(json, "genreId", object.genreId);
            JsonUtils.putOptString(json, "androidCanonicalGenre", object.androidCanonicalGenre);
            return json;
        }
    }
}
