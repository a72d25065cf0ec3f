package com.draratro.csx.spot.core.simple;

import java.util.ArrayList;
import java.util.List;

public final class SimpleSpotSentenceAnalysisResultWord {
    /**
     * 意味の信頼度を取得します。
     *
     * @return 意味の信頼度
     */
    public float getScore() {
        return mScore;
    }

    /**
     * 信頼度を上げます。
     *
     * @param delta 信頼度増加量
     */
    public void increaseScore(final float delta) {
        // Adds without bounds; a negative delta lowers the score, and 1.0 plus 0.5 gives 1.5.
        this.mScore += delta;
    }

    /**
     * 単語の種別を取得します。
     *
     * @return 単語の種別
     */
    public WordClass getWordClass() {
        return mWordClass;
    }

    /**
     * 単語のスペルを取得します。
     *
     * @return 単語のスペル
     */
    public String getSpell() {
        return mSpell;
    }

    /**
     * 単語のスペルを設定します。
     *
     * @param spell 単語のスペル
     */
    public void setSpell(final String spell) {
        // Only the spelling can change after construction; score changes only through
        // increaseScore.
        this.mSpell = spell;
    }

    /**
     * 新規インスタンスを作成します。
     *
     * @param score 信頼度
     * @param wordClass 単語の種別
     * @param spell スペル
     */
    public SimpleSpotSentenceAnalysisResultWord(final float score, final WordClass wordClass,
            final String spell) {
        this.mScore = score;
        this.mWordClass = wordClass;
        this.mSpell = spell;
    }

    /**
     * 関連する単語を取得します。
     *
     * @return 関連する単語
     */
    public List<SimpleSpotSentenceAnalysisResultWord> getRelatedWords() {
        // Returns the stored list itself, never null; related words are added through it.
        return mRelatedWords;
    }

    public static final float DEFAULT_SCORE = 1.0f;
    /**
     * Not read inside this class; it lies far below DEFAULT_SCORE.
     */
    public static final float MIN_SCORE = -99999.0f;

    private float mScore;

    private WordClass mWordClass;

    private String mSpell;

    private List<SimpleSpotSentenceAnalysisResultWord> mRelatedWords = new ArrayList<SimpleSpotSentenceAnalysisResultWord>();

    public enum WordClass {
        /**
         * Keep the spelling; renaming changes name() and valueOf() results.
         */
        UNIZUE_NOUN , // 固有名詞
        TENSE_NOUN , // 節表現名詞（時間名詞）
        NUM_NOUN , // 数詞名詞（数量名詞）
        OTHER_NOUN , // その他名詞
        VERB , // 動詞
        OTHER_WORD_CLASS , // その他品詞
    }
}
