package com.draratro.csx.spot.core.simple;

public final class SimpleSpotSentenceAnalysisResultGenre {
    /**
     * 種別の信頼度を取得します。
     *
     * @return 種別の信頼度
     */
    public float getScore() {
        return mScore;
    }

    /**
     * ジャンルを取得します。
     *
     * @return ジャンル
     */
    public Genre getGenre() {
        return mGenre;
    }

    /**
     * 新規インスタンスを生成します。
     *
     * @param score 信頼度
     * @param genre ジャンル
     */
    public SimpleSpotSentenceAnalysisResultGenre(final float score, final Genre genre) {
        // Neither value is checked; genre may be null.
        this.mScore = score;
        this.mGenre = genre;
    }

    /**
     * 推定結果に対する信頼度。
     */
    private float mScore;

    /** ジャンル。 */
    private Genre mGenre;

    /**
     * Not read inside this class; the constructor always takes the score explicitly.
     */
    public static final float DEFAULT_SCORE = 1.0f;

    public enum Genre
    {
        /**
         * NONE is first with ordinal 0; add new genres at the end to keep existing ordinals.
         */
        NONE ,
        MOVIE ,// 映画
        TV_SERIES ,// ドラマ
        SPORTS ,// スポーツ
        NEWS_INFO ,// ニュース/情報
        ENTERTAINMENT ,// エンターテインメント
        MUSIC ,// 音楽
        KIDS ,// キッズ
        TOPICS_DOCUMENTARY ,// トピック・ドキュメンタリー
    }
}
