package com.draratro.csx.spot.core.simple;

import java.util.Calendar;

/**
 * 前後関係の推定結果。
 */
public final class SimpleSpotSentenceAnalysisResultTense {
    /**
     * 前後関係の信頼度を取得します。
     *
     * @return 前後関係の信頼度
     */
    public float getScore() {
        return mScore;
    }

    /**
     * カレンダーを取得します。
     *
     * @return カレンダー
     */
    public Calendar getCalendar() {
        // Returns the stored Calendar itself, so changing it changes this result.
        return mCalendar;
    }

    /**
     * 前後関係の種別を取得します。
     *
     * @return 前後関係の種別
     */
    public Tense getTense() {
        return mTense;
    }

    /**
     * 新規インスタンスを作成します。
     *
     * @param score 信頼度
     * @param calendar カレンダー
     * @param tense 前後関係の種別
     */
    public SimpleSpotSentenceAnalysisResultTense(final float score, final Calendar calendar,
            final Tense tense) {
        // The constructor overwrites both field defaults, so DEFAULT_SCORE and Tense.NONE apply
        // only when passed in; calendar may be null.
        this.mScore = score;
        this.mCalendar = calendar;
        this.mTense = tense;
    }

    /**
     * 推定結果に対する信頼度。
     */
    private float mScore = DEFAULT_SCORE;

    /** 節対応カレンダー。 */
    private Calendar mCalendar;

    /** 節の種別。 */
    private Tense mTense = Tense.NONE;

    public static final float DEFAULT_SCORE = 1.0f;

    public enum Tense
    {
        /**
         * NONE marks a tense that could not be estimated.
         */
        NONE ,// 推定不能
        CURRENT ,// 現在
        PAST ,// 過去
        FUTURE ,// 未来
    }
}
