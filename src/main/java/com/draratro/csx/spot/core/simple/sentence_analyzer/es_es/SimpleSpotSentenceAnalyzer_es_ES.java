/*
 * Returns a new result that carries the given recognition result, with no analysed words added; no
 * engine or dictionary is used.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer.es_es;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;
import com.draratro.csx.spot.core.simple.sentence_analyzer.SimpleSpotSentenceAnalyzer;

public final class SimpleSpotSentenceAnalyzer_es_ES implements SimpleSpotSentenceAnalyzer
{
  
  /**
   * The dictionary directory is accepted but not stored.
   */
  public SimpleSpotSentenceAnalyzer_es_ES(String dicDir)
  {
  }

  @Override
  public SimpleSpotSentenceAnalysisResult analyze(final SimpleSpotSpeechRecognitionResult speechRecognitionResult)
  {
    final SimpleSpotSentenceAnalysisResult r = new SimpleSpotSentenceAnalysisResult();

    r.setSpeechRecognitionResult(speechRecognitionResult);

    return r;

  }

}
