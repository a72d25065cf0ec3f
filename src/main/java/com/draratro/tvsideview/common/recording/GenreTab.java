/*
 * Lists genre tabs, each with a numeric type and a string resource id. They are an ALL tab, ARIB
 * genres that also carry a Japanese name, WW genres with no name, and a NON_GENRE fallback. Three
 * lookups map a numeric type, a localized display string or a Japanese name back to a tab. Each
 * lookup scans values() in declaration order, takes the first match and returns NON_GENRE when
 * nothing matches.
 */
package com.draratro.tvsideview.common.recording;

import app.recording.query.GenreConstants;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.CommonStringIds.GenreStringIds;

public enum GenreTab {
    /**
     * ALL has no name and is declared first, so getGenreTab(null) returns ALL and never reaches a
     * later entry with no name.
     */
    ALL(0, null, GenreConstants.DISPLAY_ID_1),
    ARIB_NEWS(1, "ニュース／報道", GenreConstants.DISPLAY_ID_2),
    ARIB_SPORTS(2, "スポーツ", GenreConstants.DISPLAY_ID_3),
    ARIB_INFORMATION(3, "情報／ワイドショー", GenreConstants.DISPLAY_ID_4),
    ARIB_DRAMA(4, "ドラマ", GenreConstants.DISPLAY_ID_5),
    ARIB_MUSIC(5, "音楽", GenreConstants.DISPLAY_ID_6),
    ARIB_VARIETY(6, "バラエティ", GenreConstants.DISPLAY_ID_7),
    ARIB_MOVIE(7, "映画", GenreConstants.DISPLAY_ID_8),
    ARIB_ANIMA(8, "アニメ／特撮", GenreConstants.DISPLAY_ID_9),
    ARIB_DOCUMENTARY(9, "ドキュメンタリー", GenreConstants.DISPLAY_ID_10),
    ARIB_THEATER(10, "劇場／公演", GenreConstants.DISPLAY_ID_11),
    ARIB_HOBBY(11, "趣味／教育", GenreConstants.DISPLAY_ID_12),
    ARIB_WELFARE(12, "福祉", GenreConstants.DISPLAY_ID_13),
    ARIB_OTHER(13, "その他", GenreConstants.DISPLAY_ID_14),
    /**
     * WW types start at 1000. Like ALL these entries have no name, so getGenreTab cannot return
     * them.
     */
    WW_MOVIE(1000, null, GenreStringIds.WW_MOVIE),
    WW_NEWS(1001, null, GenreStringIds.WW_NEWS),
    WW_NEWS_AND_FACTUAL(1002, null, GenreStringIds.WW_NEWS_AND_FACTUAL),
    WW_ENTERTAINMENT(1003, null, GenreStringIds.WW_ENTERTAINMENT),
    WW_SPORTS(1004, null, GenreStringIds.WW_SPORTS),
    WW_SPORT(1005, null, GenreStringIds.WW_SPORT),
    WW_CHILDREN(1006, null, GenreStringIds.WW_CHILDREN),
    WW_CHILDRENS(1007, null, GenreStringIds.WW_CHILDRENS),
    WW_MUSIC(1008, null, GenreStringIds.WW_MUSIC),
    WW_ARTS(1009, null, GenreStringIds.WW_ARTS),
    WW_SOCIAL(1010, null, GenreStringIds.WW_SOCIAL),
    WW_CURRENT_AFFAIRS(1011, null, GenreStringIds.WW_CURRENT_AFFAIRS),
    WW_EDUCATION(1012, null, GenreStringIds.WW_EDUCATION),
    WW_LIFESTYLE(1013, null, GenreStringIds.WW_LIFESTYLE),
    WW_INFOTAINMENT(1014, null, GenreStringIds.WW_INFOTAINMENT),
    WW_SPECIAL(1015, null, GenreStringIds.WW_SPECIAL),
    WW_COMEDY(1016, null, GenreStringIds.WW_COMEDY),
    WW_DRAMA(1017, null, GenreStringIds.WW_DRAMA),
    WW_DOCUMENTARY(1018, null, GenreStringIds.WW_DOCUMENTARY),

    // 該当するジャンルがない場合に用いる
    NON_GENRE(9999999, null, GenreConstants.DISPLAY_ID_15)

    ;

    private final int mGenreType;
    private final int mGenreStringId;
    private final String mGenreStringType;

    /**
     * Compares the type only. For example, 5 gives ARIB_MUSIC and 14 gives NON_GENRE.
     */
    public static GenreTab valueOf(int genreType) {
        for (GenreTab tab : GenreTab.values()) {
            if (genreType == tab.getType()) {
                return tab;
            }
        }

        return NON_GENRE;
    }

    /**
     * Resolves every tab's string resource in the current locale, so the same text can match
     * different tabs under different locales.
     */
    public static GenreTab valueOf(Context context, String aGenre) {
        for (GenreTab tab : GenreTab.values()) {
            if (TextUtils.equals(context.getString(tab.getStringId()), aGenre)) {
                return tab;
            }
        }

        return NON_GENRE;
    }

    /**
     * The arguments arrive as type, name, id, but the name is stored before the id.
     */
    private GenreTab(int tabType, String tabname, int id) {
        mGenreType = tabType;
        mGenreStringType = tabname;
        mGenreStringId = id;
    }

    /**
     * Uses TextUtils.equals, which accepts null. For example, "スポーツ" gives ARIB_SPORTS and null
     * gives ALL.
     */
    public static GenreTab getGenreTab(String genreStringType) {
        for (GenreTab tab : GenreTab.values()) {
            if (TextUtils.equals(tab.mGenreStringType, genreStringType)) {
                return tab;
            }
        }

        return NON_GENRE;
    }

    public int getStringId() {
        return mGenreStringId;
    }

    public int getType() {
        return mGenreType;
    }

}
