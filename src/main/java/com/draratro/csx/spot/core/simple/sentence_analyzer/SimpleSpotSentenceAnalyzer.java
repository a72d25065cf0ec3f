/*
 * Declares the one operation that turns a speech recognition result into a sentence analysis
 * result; the locale-specific analyzers implement it.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;

public interface SimpleSpotSentenceAnalyzer
{
    public SimpleSpotSentenceAnalysisResult analyze( SimpleSpotSpeechRecognitionResult speechRecognitionResult );
}
