/*
 * Translates program categories into genre id strings from two starting points: a genre name, or a
 * ProgramCategoryType value. The constants below are the only ids either method returns.
 * ProgramCategoryType.programCategoryTypeFactory(String) matches these same constants to turn an
 * id back into a type.
 */
package com.draratro.txp.data.epg;

import com.draratro.util.Strings;

public class ProgramCategory {
    public static final String MOVIE           = "09ad03a1-43d3-3ef6-a1db-78e237e16f70";    // GenreID for Movie.
    public static final String TV_SERIES       = "e5f3a892-db53-3dee-a3ca-d6862c077a5d";    // GenreID for TVDrama.
    public static final String SPORTS          = "a6a6b0db-cf9a-3fb9-bd8d-c51f6d79f335";    // GenreID for Sports.
    public static final String NEWS_INFO       = "16be1030-1ce3-32ae-993e-e2623842df82";    // GenreID for NewsInformation.
    public static final String ENTERTAINMENT   = "f088ac1f-15ed-3e22-b23c-b77c670a00c5";    // GenreID for Entertainment.
    public static final String MUSIC           = "a47440ba-2f24-3d8f-bd83-93f29284c586";    // GenreID for Music.
    public static final String KIDS            = "1ee644ad-49ba-36e2-b9d9-be327d978d0a";    // GenreID for Children.
    public static final String TOPICS_DOCUMENTARY = "b11ac69c-0aed-3ec4-be12-902dc068ff3c"; // GenreID for TopicsAndDocumentary.
    public static final String ANIME           = "25a81214-6d10-30a6-8b4f-1867cf0c0a7a";    // GenreID for Anime.
    public static final String OTHER           = "447fa2fc-e29c-3e38-8220-a65937db15b7";    // GenreID for Other.

    /**
     * Convert a genre name to its genre id.
     * @param genreName genre name, compared case-insensitively
     * @return the genre id, or null if the name is null or unknown
     */
    public static String convertGenreNameToGenreId(String genreName) {
        if (genreName == null) {
            return null;
        }
        // The name is lowercased through Strings.toLowerCaseEngCheck before the switch, so every
        // case label must be written in lowercase; for example "Drama" becomes "drama" and matches
        // TV_SERIES.
        String gName = Strings.toLowerCaseEngCheck(genreName);
        String ret = null;
        // Two names, "drama" and "tv-series", share TV_SERIES. No label returns OTHER, so "other"
        // and any unlisted name leave ret null.
        switch (gName) {
            case "movie":
                ret = MOVIE;
                break;
            case "drama":
            case "tv-series":
                ret = TV_SERIES;
                break;
            case "sports":
                ret = SPORTS;
                break;
            case "news-and-info":
                ret = NEWS_INFO;
                break;
            case "entertainment":
                ret = ENTERTAINMENT;
                break;
            case "music":
                ret = MUSIC;
                break;
            case "kids":
                ret = KIDS;
                break;
            case "topics-and-documentary":
                ret = TOPICS_DOCUMENTARY;
                break;
            case "anime":
                ret = ANIME;
                break;
        }

        return ret;
    }

    /**
     * Unlike the name lookup, this never returns null for a non-null type. Animation and Tokusatsu
     * have no case of their own and fall to default, so both give OTHER. Turning that id back
     * through programCategoryTypeFactory(String) then yields Other, not the original type.
     */
    public static String getProgramCategoryId(ProgramCategoryType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case Movie:
                return MOVIE;
            case TV_Series:
                return TV_SERIES;
            case Sports:
                return SPORTS;
            case News_Info:
                return NEWS_INFO;
            case Entertainment:
                return ENTERTAINMENT;
            case Music:
                return MUSIC;
            case Kids:
                return KIDS;
            case Topics_Documentary:
                return TOPICS_DOCUMENTARY;
            case Anime:
                return ANIME;
            case Other:
            default:
                return OTHER;
        }
    }
}
