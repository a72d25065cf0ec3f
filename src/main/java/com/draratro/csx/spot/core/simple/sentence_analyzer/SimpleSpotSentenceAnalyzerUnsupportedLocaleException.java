package com.draratro.csx.spot.core.simple.sentence_analyzer;

/**
 * 未サポートのLocaleを設定された場合に使用する例外。
 *
 */
public final class SimpleSpotSentenceAnalyzerUnsupportedLocaleException extends SimpleSpotSentenceAnalyzerException {
}
