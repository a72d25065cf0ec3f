/*
 * Holds one genre result: big and small genre ids and names, the type code of the table they came
 * from, two flags, and, after a conversion, the genre that was replaced.
 */
package app.genre;

public class GenreInfo {
    public String bigGenreId;
    public boolean bigGenreLevelAccuracy;
    public String bigGenreName;
    public boolean genreConverted;
    public Integer genreType;
    public String smallGenreId;
    public String smallGenreName;

    /**
     * Set only by convertGenreInfo when it swaps in a converted genre; otherwise null, and
     * toString never prints them.
     */
    public String originalBigGenreId;
    public String originalBigGenreName;
    public String originalSmallGenreId;
    public String originalSmallGenreName;


    /**
     * These defaults are the fallback result when no table knows a name: type 3, big-level
     * accuracy on, not converted.
     */
    public GenreInfo() {
        bigGenreId = "0xd";
        smallGenreId = "0xd1";
        bigGenreName = "ジャンルなし";
        smallGenreName = "不明";
        genreType = 3;
        bigGenreLevelAccuracy = true;
        genreConverted = false;
    }

    @Override
    public String toString() {
        return "GenreInfo [bigGenreId=" + bigGenreId + ", bigGenreLevelAccuracy=" + bigGenreLevelAccuracy
                + ", bigGenreName=" + bigGenreName + ", genreConvereted=" + genreConverted + ", genreType="
                + genreType + ", smallGenreId=" + smallGenreId
                + ", smallGenreName=" + smallGenreName + "]";
    }
}
