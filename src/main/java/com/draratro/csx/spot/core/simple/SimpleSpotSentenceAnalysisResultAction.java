package com.draratro.csx.spot.core.simple;

public final class SimpleSpotSentenceAnalysisResultAction {
    /**
     * 処理の信頼度を取得します。
     *
     * @return 処理の信頼度
     */
    public float getScore() {
        return mScore;
    }

    /**
     * 処理種別を取得します。
     *
     * @return 処理種別
     */
    public Action getAction() {
        return mAction;
    }

    /**
     * 新規インスタンスを作成します。
     *
     * @param score 信頼度
     * @param action 処理種別
     */
    public SimpleSpotSentenceAnalysisResultAction(final float score, final Action action) {
        // Neither value is checked; action may be null.
        this.mScore = score;
        this.mAction = action;
    }

    /**
     * 推定結果に対する信頼度。
     */
    private float mScore;

    /** 処理。 */
    private Action mAction;

    /**
     * Not read inside this class; the constructor always takes the score explicitly.
     */
    public static final float DEFAULT_SCORE = 1.0f;

    public enum Action
    {
        /**
         * NONE is first with ordinal 0; reordering the constants changes every ordinal after it.
         */
        NONE ,
        CHANGE_CHANNEL ,// チャンネル変更
        PLAY ,// 視聴
        LISTEN ,// リスン
        RECORD ,// 録画
        LAUNCH ,// 起動
        SEARCH ,// 検索
    }
}
