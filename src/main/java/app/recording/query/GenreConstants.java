/*
 * Collects fixed genre-related constants: eight IDs in the range 1011 to 1018, genre type numbers
 * 0 to 13 with Japanese labels for 0 to 12, an unknown-type marker, fifteen display string IDs
 * taken from CommonStringIds.GenreStringIds, and eleven consecutive request numbers.
 */
package app.recording.query;

import com.draratro.tvsideview.common.CommonStringIds;

public class GenreConstants {
    /**
     * Each ID is written as 10 * 100 + n. For n = 11 that is 1000 + 11 = 1011, so the eight values
     * run from 1011 to 1018 with no gaps.
     */
    public static final int GENRE_ID_1011 = 10 * 100 + 11;
    public static final int GENRE_ID_1012 = 10 * 100 + 12;
    public static final int GENRE_ID_1013 = 10 * 100 + 13;
    public static final int GENRE_ID_1014 = 10 * 100 + 14;
    public static final int GENRE_ID_1015 = 10 * 100 + 15;
    public static final int GENRE_ID_1016 = 10 * 100 + 16;
    public static final int GENRE_ID_1017 = 10 * 100 + 17;
    public static final int GENRE_ID_1018 = 10 * 100 + 18;

    /**
     * Types 0 to 12 each come with a label constant, e.g. 0 is ニュース／報道 (news/reports), 6 is 映画
     * (movies) and 12 is その他 (other).
     */
    public static final int GENRE_TYPE_0 = 0;
    public static final String GENRE_LABEL_0 = "ニュース／報道";

    public static final int GENRE_TYPE_1 = 1;
    public static final String GENRE_LABEL_1 = "スポーツ";

    public static final int GENRE_TYPE_2 = 2;
    public static final String GENRE_LABEL_2 = "情報／ワイドショー";

    public static final int GENRE_TYPE_3 = 3;
    public static final String GENRE_LABEL_3 = "ドラマ";

    public static final int GENRE_TYPE_4 = 4;
    public static final String GENRE_LABEL_4 = "音楽";

    public static final int GENRE_TYPE_5 = 5;
    public static final String GENRE_LABEL_5 = "バラエティ";

    public static final int GENRE_TYPE_6 = 6;
    public static final String GENRE_LABEL_6 = "映画";

    public static final int GENRE_TYPE_7 = 7;
    public static final String GENRE_LABEL_7 = "アニメ／特撮";

    public static final int GENRE_TYPE_8 = 8;
    public static final String GENRE_LABEL_8 = "ドキュメンタリー";

    public static final int GENRE_TYPE_9 = 9;
    public static final String GENRE_LABEL_9 = "劇場／公演";

    public static final int GENRE_TYPE_10= 10;
    public static final String GENRE_LABEL_10= "趣味／教育";

    public static final int GENRE_TYPE_11 = 11;
    public static final String GENRE_LABEL_11 = "福祉";

    public static final int GENRE_TYPE_12 = 12;
    public static final String GENRE_LABEL_12 = "その他";

    /**
     * Type 13 has no matching label constant.
     */
    public static final int GENRE_TYPE_13= 13;

    /**
     * Lies far outside the 0–13 range of the numbered types, so it cannot collide with any of
     * them.
     */
    public static final int GENRE_TYPE_UNKNOWN = 9999999;

    /**
     * DISPLAY_ID_n maps one-to-one to GENRE_DISPLAY_n for n from 1 to 15.
     */
    public static final int DISPLAY_ID_1 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_1;
    public static final int DISPLAY_ID_2= CommonStringIds.GenreStringIds.GENRE_DISPLAY_2;
    public static final int DISPLAY_ID_3 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_3;
    public static final int DISPLAY_ID_4 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_4;
    public static final int DISPLAY_ID_5 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_5;
    public static final int DISPLAY_ID_6 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_6;
    public static final int DISPLAY_ID_7 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_7;
    public static final int DISPLAY_ID_8 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_8;
    public static final int DISPLAY_ID_9 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_9;
    public static final int DISPLAY_ID_10 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_10;
    public static final int DISPLAY_ID_11= CommonStringIds.GenreStringIds.GENRE_DISPLAY_11;
    public static final int DISPLAY_ID_12= CommonStringIds.GenreStringIds.GENRE_DISPLAY_12;
    public static final int DISPLAY_ID_13= CommonStringIds.GenreStringIds.GENRE_DISPLAY_13;
    public static final int DISPLAY_ID_14= CommonStringIds.GenreStringIds.GENRE_DISPLAY_14;
    public static final int DISPLAY_ID_15 = CommonStringIds.GenreStringIds.GENRE_DISPLAY_15;

    /**
     * REQUEST_n holds the value n, from 1000 to 1010, so all eleven values are distinct.
     */
    public static final int REQUEST_1000 = 1000;
    public static final int REQUEST_1001 = 1001;
    public static final int REQUEST_1002 = 1002;
    public static final int REQUEST_1003 = 1003;
    public static final int REQUEST_1004 = 1004;
    public static final int REQUEST_1005 = 1005;
    public static final int REQUEST_1006 = 1006;
    public static final int REQUEST_1007 = 1007;
    public static final int REQUEST_1008 = 1008;
    public static final int REQUEST_1009 = 1009;
    public static final int REQUEST_1010 = 1010;

}
