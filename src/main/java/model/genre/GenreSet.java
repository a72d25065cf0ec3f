/*
 * Parses a JSON object into two Genre values. info comes from the object's own id and name, and
 * genre from the first entry of its "genres" array. Missing or JSON-null fields become empty
 * strings, checked through hasValue, so a Genre built from JSON never has null fields. Genre is an
 * inner class, so each one is tied to the GenreSet that built it, and getParent returns that set.
 */
package model.genre;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenreSet {

    public static final String GENRES_KEY = "genres";

    public final Genre info;

    public final Genre genre;

    public class Genre {
        public final static String ID_KEY = "id";

        public final static String NAME_KEY = "name";

        public final String id;

        public final String name;

        /**
         * Also accepts a null json, which gives an id and name of "". getString converts values
         * that are not strings, so an id of 5 becomes "5".
         */
        public Genre(final JSONObject json) throws JSONException {
            if (hasValue(json, ID_KEY)) {
                this.id = json.getString(ID_KEY);
            } else {
                this.id = "";
            }

            if (hasValue(json, NAME_KEY)) {
                this.name = json.getString(NAME_KEY);
            } else {
                this.name = "";
            }
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Genre() {
            this.id = "";
            this.name = "";
        }

        /**
         * Compares only the name and ignores the id, so {"id":"1","name":"Drama"} and
         * {"id":"2","name":"Drama"} are equal. hashCode hashes only the name to stay consistent
         * with this.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass()) {
                return false;
            }

            Genre _obj = (Genre) obj;

            if (name == null) {
                if (_obj.name != null)
                    return false;
            } else if (!name.equals(_obj.name))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        public final GenreSet getParent() {
            return GenreSet.this;
        }
    }

    /**
     * コンストラクタ
     */
    public GenreSet(final JSONObject json) throws JSONException {
        // info reads the top-level id and name of the same object that holds the genres array.
        this.info = new Genre(json);

        // Only the first element of "genres" is read, and the rest are ignored. An empty array
        // gives an empty Genre.
        if (hasValue(json, GENRES_KEY)) {
            final JSONArray genres = json.getJSONArray(GENRES_KEY);
            // getJSONObject(0) throws JSONException when the first entry is not an object, so the
            // constructor fails instead of falling back to an empty Genre.
            this.genre = genres.length() > 0 ? new Genre(genres.getJSONObject(0)) : new Genre();
        } else {
            this.genre = new Genre();
        }
    }

    public Genre getInfo() {
        return info;
    }

    public Genre getGenre() {
        return genre;
    }

    /**
     * A key that is present but holds JSON null counts as absent, and so does any key when json is
     * null.
     */
    public final boolean hasValue(final JSONObject json, final String key) {
        if (json == null) {
            return false;
        }

        return json.has(key) && !json.isNull(key);
    }

    /**
     * Two sets are equal when both their info names and their genre names match, since
     * Genre.equals ignores ids.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        GenreSet _obj = (GenreSet) obj;
        if (info == null) {
            if (_obj.info != null) {
                return false;
            }
        } else if (!info.equals(_obj.info)) {
            return false;
        }

        if (genre == null) {
            if (_obj.genre != null) {
                return false;
            }
        } else if (!genre.equals(_obj.genre)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        final int prime = 31;

        int result = 1;

        result = prime * result + ((info == null) ? 0 : info.hashCode());

        result = prime * result + ((genre == null) ? 0 : genre.hashCode());

        return result;
    }
}
