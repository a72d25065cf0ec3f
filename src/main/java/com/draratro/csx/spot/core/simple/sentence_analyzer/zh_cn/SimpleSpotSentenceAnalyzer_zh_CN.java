/*
 * Implements the Chinese sentence analyzer as a pass-through. The constructor ignores its settings
 * path, and analyze wraps the given speech recognition result, unchanged, in a new analysis
 * result.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer.zh_cn;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;
import com.draratro.csx.spot.core.simple.sentence_analyzer.SimpleSpotSentenceAnalyzer;

/**
 * <p>音声認識結果分析実装クラス<br>
 * （中国語用）
 *
 */
public final class SimpleSpotSentenceAnalyzer_zh_CN implements SimpleSpotSentenceAnalyzer {
    /**
     * <p>コンストラクタ
     *
     * @param settingFilesPaths 解析用設定ファイルの場所（未使用）。
     */
    public SimpleSpotSentenceAnalyzer_zh_CN(final String settingFilesPaths) {
    }

    /**
     * <p>音声認識結果をそのまま分析結果に格納して返す。
     */
    @Override
    public SimpleSpotSentenceAnalysisResult analyze(final SimpleSpotSpeechRecognitionResult speechRecognitionResult) {
        // A fresh result object is built on every call, so no two calls share one analysis result.
        final SimpleSpotSentenceAnalysisResult analysisResult = new SimpleSpotSentenceAnalysisResult();
        analysisResult.setSpeechRecognitionResult(speechRecognitionResult);
        return analysisResult;
    }
}
