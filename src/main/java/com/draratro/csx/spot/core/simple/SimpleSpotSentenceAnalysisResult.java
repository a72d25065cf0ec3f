/*
 * Mutable holder for one sentence analysis: the speech recognition input, character offsets and
 * lengths of the search, tense and action words, the tense and action estimates, and lists of
 * words and genres. Scalars and single results are replaced through setters. The two lists have no
 * setters and are filled by adding to the live list that getWords and getGenres return. Defaults
 * are index -1 for not found, length 0, null tense and action, and empty lists.
 */
package com.draratro.csx.spot.core.simple;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列分析の結果を保持する POJO です。
 */
public final class SimpleSpotSentenceAnalysisResult {
    /**
     *
     * 音声認識結果を取得します。
     *
     * @return 音声認識結果
     */
    public SimpleSpotSpeechRecognitionResult getSpeechRecognitionResult() {
        // Null until setSpeechRecognitionResult is called, since the field has no initializer.
        return mSpeechRecognitionResult;
    }

    /**
     *
     * 音声認識結果を設定します。
     *
     * @param speechRecognitionResult 音声認識結果
     */
    public void setSpeechRecognitionResult(final SimpleSpotSpeechRecognitionResult speechRecognitionResult) {
        // Stores the reference as given, null included, so the recognition object is shared with
        // the caller.
        this.mSpeechRecognitionResult = speechRecognitionResult;
    }

    /**
     *
     * 入力文字列に含まれている検索対象の語彙の索引を取得します。
     *
     * @return 検索対象の語彙が含まれていない場合は-1、それ以外の場合は単語への索引（文字単位）
     */
    public int getSearchWordIndex() {
        // -1 is only a convention; the setter accepts any int.
        return mSearchWordIndex;
    }

    /**
     *
     * 入力文字列に含まれている検索対象の語彙の索引を設定します。
     *
     * @param searchWordIndex 検索対象の単語への索引（文字単位）
     */
    public void setSearchWordIndex(final int searchWordIndex) {
        // There is no range check, so an index beyond the input length is stored as is.
        this.mSearchWordIndex = searchWordIndex;
    }

    /**
     *
     * 入力文字列の前後関係を示す語彙の索引（文字単位）を取得します。
     *
     * @return 前後関係を示す単語への索引（文字単位）
     */
    public int getTenseWordIndex() {
        // With getTenseWordLength this marks a span: index 4 and length 2 cover characters 4 and
        // 5, as substring(4, 6); the defaults -1 and 0 mean no span.
        return mTenseWordIndex;
    }

    /**
     *
     * 入力文字列の前後関係を示す語彙の索引（文字単位）を設定します。
     *
     * @param tenseIndex 前後関係の単語への索引（文字単位）
     */
    public void setTenseWordIndex(final int tenseIndex) {
        // Index and length are set separately, so callers must set both to keep the span
        // consistent.
        this.mTenseWordIndex = tenseIndex;
    }

    /**
     *
     * 入力文字列の前後関係を示す語彙の文字列長を取得します。
     *
     * @return 前後関係を示す単語の文字列長
     */
    public int getTenseWordLength() {
        return mTenseWordLength;
    }

    /**
     *
     * 入力文字列の前後関係を示す語彙の文字列長を設定します。
     *
     * @param tenseWordLength 前後関係の単語の文字列長
     */
    public void setTenseWordLength(final int tenseWordLength) {
        this.mTenseWordLength = tenseWordLength;
    }

    /**
     *
     * 入力文字列に含まれている操作を示す語彙の索引（文字単位）を取得します。
     *
     * @return 操作を示す単語の索引（文字単位）
     */
    public int getActionWordIndex() {
        // Pairs with getActionWordLength in the same way as the tense span; -1 and 0 mean no
        // action word.
        return mActionWordIndex;
    }

    /**
     *
     * 入力文字列に含まれている操作を示す語彙の索引（文字単位）を設定します。
     *
     * @param actionWordIndex 操作を示す単語の索引（文字単位）
     */
    public void setActionWordIndex(final int actionWordIndex) {
        this.mActionWordIndex = actionWordIndex;
    }

    /**
     *
     * 入力文字列に含まれている操作を示す語彙の文字列長を取得します。
     *
     * @return 操作を示す単語の文字列長
     */
    public int getActionWordLength() {
        return mActionWordLength;
    }

    /**
     *
     * 入力文字列に含まれている操作を示す語彙の文字列長を設定します。
     *
     * @param actionWordLength 操作を示す単語の文字列長
     */
    public void setActionWordLength(final int actionWordLength) {
        // Not checked against the index or the input length.
        this.mActionWordLength = actionWordLength;
    }

    /**
     *
     * 入力文字列の前後関係分析の結果を取得します。
     *
     * @return 前後関係分析の結果
     */
    public SimpleSpotSentenceAnalysisResultTense getTense() {
        // Null until setTense is called, so callers must null-check.
        return mTense;
    }

    /**
     *
     * 入力文字列の前後関係分析の結果を設定します。
     *
     * @param tense 前後関係分析の結果
     */
    public void setTense(final SimpleSpotSentenceAnalysisResultTense tense) {
        this.mTense = tense;
    }

    /**
     *
     * 入力文字列の操作分析の結果を取得します。
     *
     * @return 操作分析の結果
     */
    public SimpleSpotSentenceAnalysisResultAction getAction() {
        // Null until setAction is called, so callers must null-check.
        return mAction;
    }

    /**
     *
     * 入力文字列の操作分析の結果を設定します。
     *
     * @param action 操作分析の結果
     */
    public void setAction(final SimpleSpotSentenceAnalysisResultAction action) {
        this.mAction = action;
    }

    /**
     *
     * 入力文字列の語彙分析の結果を取得します。
     *
     * @return 語彙分析の結果
     */
    public List<SimpleSpotSentenceAnalysisResultWord> getWords() {
        // Returns the internal list itself, never null, so words added through it become part of
        // this result.
        return mWords;
    }

    /**
     *
     * 入力文字列のジャンル分析の結果を取得します。
     *
     * @return ジャンル分析の結果
     */
    public List<SimpleSpotSentenceAnalysisResultGenre> getGenres() {
        // Returns the internal list itself, never null; genres are added through it.
        return mGenres;
    }

    /**
     * 音声認識結果。
     */
    private SimpleSpotSpeechRecognitionResult mSpeechRecognitionResult;

    /** ------------------------------------------------------------------------
     * 以下、推定結果。
     * ------------------------------------------------------------------------
     */
    /** 検索対象の単語への索引（文字単位）。含まれていない場合は -1。 */
    private int mSearchWordIndex = -1;

    /** 前後関係を示す単語への索引（文字単位）。 */
    private int mTenseWordIndex = -1;

    /** 前後関係を示す単語の文字列長。 */
    private int mTenseWordLength = 0;

    /** 操作を示す単語の索引（文字単位）。 */
    private int mActionWordIndex = -1;

    /** 操作を示す単語の文字列長。 */
    private int mActionWordLength = 0;

    /** 前後関係推定結果。 */
    private SimpleSpotSentenceAnalysisResultTense mTense = null;

    /** 処理。 */
    private SimpleSpotSentenceAnalysisResultAction mAction = null;

    /** 単語の系列。 */
    private List<SimpleSpotSentenceAnalysisResultWord> mWords = new ArrayList<SimpleSpotSentenceAnalysisResultWord>();

    /** ジャンル。 */
    private List<SimpleSpotSentenceAnalysisResultGenre> mGenres = new ArrayList<SimpleSpotSentenceAnalysisResultGenre>();
}
