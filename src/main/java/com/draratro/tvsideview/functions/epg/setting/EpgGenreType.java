/*
 * Local genre list for the program guide, each genre with a display string resource, plus
 * conversion both ways with ProgramCategoryType. Several data categories fold into one local
 * genre, so a round trip can lose detail: Tokusatsu or Animation becomes Anime and comes back as
 * Anime, and Drama comes back as TV_Series.
 */
package com.draratro.tvsideview.functions.epg.setting;

import com.draratro.tvsideview.R;
import com.draratro.txp.data.epg.ProgramCategoryType;

public enum EpgGenreType {

    News(R.string.IDMR_TEXT_EPG_GENRE_NEWS),
    Sports(R.string.IDMR_TEXT_EPG_GENRE_SPORTS),
    TV_Series(R.string.IDMR_TEXT_EPG_GENRE_TV_SERIES),
    Drama(R.string.IDMR_TEXT_EPG_GENRE_DRAMA),
    Music(R.string.IDMR_TEXT_EPG_GENRE_MUSIC),
    Entertainment(R.string.IDMR_TEXT_EPG_GENRE_VARIETY),
    Movie(R.string.IDMR_TEXT_EPG_GENRE_MOVIE),
    Anime(R.string.IDMR_TEXT_EPG_GENRE_ANIME),
    Kids(R.string.IDMR_TEXT_EPG_GENRE_KIDS),
    Topics(R.string.IDMR_TEXT_EPG_GENRE_TOPICS),
    Other(R.string.IDMR_TEXT_EPG_GENRE_OTHERS),
    None(R.string.IDMR_TEXT_EPG_GENRE_NONE);

    private EpgGenreType(int stringId) {
        this.stringId = stringId;
    }

    public int getStringId() {
        return stringId;
    }

    /**
     * New array on each call, in declaration order, covering all twelve constants.
     */
    public static EpgGenreType[] getAllGenres() {
        return new EpgGenreType[] {
                News, Sports, TV_Series, Drama,
                Music, Entertainment, Movie, Anime,
                Kids, Topics, Other, None
        };
    }

    /**
     * Maps a data category to a local genre. TV_Series splits on isDrama, and any category not
     * listed yields None. genre must be non-null, because switching on a null enum throws
     * NullPointerException.
     */
    public static EpgGenreType changeToLocalGenreId(ProgramCategoryType genre,
            boolean isDrama) {
        EpgGenreType localGenre = None;
        switch (genre) {
            case News_Info:
                localGenre = News;
                break;
            case Sports:
                localGenre = Sports;
                break;
            case TV_Series:
                localGenre = isDrama ? Drama : TV_Series;
                break;
            case Movie:
                localGenre = Movie;
                break;
            case Music:
                localGenre = Music;
                break;
            case Kids:
                localGenre = Kids;
                break;
            case Anime:
                localGenre = Anime;
                break;
            case Tokusatsu:
                localGenre = Anime;
                break;
            case Entertainment:
                localGenre = Entertainment;
                break;
            case Topics_Documentary:
                localGenre = Topics;
                break;
            case Animation:
                localGenre = Anime;
                break;
            case Other:
                localGenre = Other;
                break;
            default:
                break;
        }
        return localGenre;
    }

    /**
     * Inverse mapping: Drama and TV_Series both give TV_Series. None has no case and gives null,
     * so callers must handle a null result.
     */
    public static ProgramCategoryType changeToProgramCategoryType(EpgGenreType localType) {
        ProgramCategoryType mType = null;
        switch (localType) {
            case News:
                mType = ProgramCategoryType.News_Info;
                break;
            case Sports:
                mType = ProgramCategoryType.Sports;
                break;
            case TV_Series:
                mType = ProgramCategoryType.TV_Series;
                break;
            case Movie:
                mType = ProgramCategoryType.Movie;
                break;
            case Music:
                mType = ProgramCategoryType.Music;
                break;
            case Drama:
                mType = ProgramCategoryType.TV_Series;
                break;
            case Kids:
                mType = ProgramCategoryType.Kids;
                break;
            case Anime:
                mType = ProgramCategoryType.Anime;
                break;
            case Topics:
                mType = ProgramCategoryType.Topics_Documentary;
                break;
            case Entertainment:
                mType = ProgramCategoryType.Entertainment;
                break;
            case Other:
                mType = ProgramCategoryType.Other;
                break;
        }
        return mType;
    }

    private final int stringId;
}
