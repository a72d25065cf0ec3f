package com.draratro.csx.spot.core.simple;

public final class SimpleSpotSpeechRecognitionResultSentence {
    /**
     *
     * 新規インスタンスを作成します。
     *
     * @param text 音声認識のテキスト
     * @param confidenceScore 信頼度
     */
    public SimpleSpotSpeechRecognitionResultSentence(final String text, final Float confidenceScore) {
        this.mText = text;
        // A boxed Float, so the score may be null; unboxing a null into float throws
        // NullPointerException.
        this.mConfidenceScore = confidenceScore;
    }

    /**
     *
     * 音声認識のテキストを取得します。
     *
     * @return 音声認識のテキスト
     */
    public String getText() {
        // May be null when null was passed in.
        return mText;
    }

    /**
     *
     * 信頼度を取得します。
     *
     * @return 信頼度
     */
    public Float getConfidenceScore() {
        return mConfidenceScore;
    }

    /**
     * 信頼度。
     *
     */
    private Float mConfidenceScore;

    /**
     * テキスト。
     *
     */
    private String mText;
}
