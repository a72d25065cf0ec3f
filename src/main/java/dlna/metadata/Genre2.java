/*
 * Represents a genre identifier plus a numeric genre type, and renders them as a genreID element.
 * The identifier is the element's text, and the type goes into a type attribute when one is set.
 * The nested GenreType2 only holds the integer. setGenreType builds a new GenreType2 on each call,
 * so calling it again never changes a type object that was obtained earlier from getGenreType.
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;
import java.util.ArrayList;
import java.util.List;

public class Genre2 {
    public static final String GENRE_ID_KEY = "genreID";
    public String genreId = null;
    public GenreType2 genreType = null;

    public Genre2() {
    }

    public Genre2(String genreId, int genreType) {
        setGenre(genreId, genreType);
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * With no type object the attribute list stays empty and no type attribute is written; for
     * example, setGenre with type 2 yields a type attribute of 2.
     */
    public String buildXml(boolean escape) {
        List<NameValuePair> arrayList = new ArrayList<>();
        GenreType2 genreType2 = this.genreType;
        if (genreType2 != null) {
            arrayList.add(new NameValuePair(GenreType2.TYPE_KEY, String.valueOf(genreType2.getType())));
        }
        return XmlTags.element(GENRE_ID_KEY, arrayList, this.genreId, escape);
    }

    public String getGenreId() {
        return this.genreId;
    }

    public GenreType2 getGenreType() {
        return this.genreType;
    }

    /**
     * Sets the identifier, then wraps the integer in a new GenreType2.
     */
    public void setGenre(String genreId, int genreType) {
        setGenreId(genreId);
        setGenreType(genreType);
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public void setGenreType(int genreType) {
        this.genreType = new GenreType2(genreType);
    }

    /**
     * Holds the raw type integer; setType stores any value, not only the five listed constants.
     */
    public static class GenreType2 {
        public static final int GENRE_TYPE_0 = 0;
        public static final int GENRE_TYPE_1 = 1;
        public static final int GENRE_TYPE_2 = 2;
        public static final int GENRE_TYPE_3 = 3;
        public static final int GENRE_TYPE_4 = 4;
        public static final String TYPE_KEY = "type";
        public int type = 0;

        public GenreType2() {
        }

        public GenreType2(int type) {
            setType(type);
        }

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
