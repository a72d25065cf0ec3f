/*
 * Wraps a list of recognized sentence candidates, each holding text and a confidence score, given
 * at construction and returned as is.
 */
package com.draratro.csx.spot.core.simple;

import java.util.List;

public final class SimpleSpotSpeechRecognitionResult {
    /**
     *
     * 新規インスタンスを作成します。
     *
     * @param sentences 音声認識結果
     */
    public SimpleSpotSpeechRecognitionResult(
            final List<SimpleSpotSpeechRecognitionResultSentence> sentences) {
        // Keeps the caller's list reference: later changes show through getSentences, and null
        // stays null.
        this.mSentences = sentences;
    }

    /**
     *
     * 音声認識結果を取得します。
     *
     * @return 音声認識結果
     */
    public List<SimpleSpotSpeechRecognitionResultSentence> getSentences() {
        return mSentences;
    }

    /**
     * 音声認識結果。
     *
     */
    private List<SimpleSpotSpeechRecognitionResultSentence> mSentences;
}
