/*
 * Runs sentence analysis on a new background thread and hands the result to a listener on the
 * thread that called startAnalysis. The Handler is created on the calling thread, so that thread
 * needs a Looper, and the posted callback runs on it.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.os.Handler;
import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;
import com.draratro.csx.spot.core.simple.util.Container;

import java.util.Locale;

public final class SimpleSpotSentenceAnalyzerAsyncInvoker
{
    public interface AnalysisListener
    {
        public void onResults( SimpleSpotSentenceAnalysisResult sentenceAnalysisResult );
    };

    static final String LOG_TAG = SimpleSpotSentenceAnalyzerAsyncInvoker.class.getSimpleName();

    public void startAnalysis( final String dicDir, final Locale language, final SimpleSpotSpeechRecognitionResult speechRecognitionResult, final AnalysisListener analysisListener )
    {
        final Handler handler = new Handler();
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // Starts with an empty result, so the listener still receives a result when no
                // analyzer can be created.
                final Container< SimpleSpotSentenceAnalysisResult > container = new Container< SimpleSpotSentenceAnalysisResult >( new SimpleSpotSentenceAnalysisResult() );
                try
                {
                    SimpleSpotSentenceAnalyzer analyzer = SimpleSpotSentenceAnalyzerFactory.createSentenceAnalyzer( dicDir, language );
                    container.putContent( analyzer.analyze( speechRecognitionResult ) );
                }
                catch( SimpleSpotSentenceAnalyzerUnsupportedLocaleException e )
                {
                    Log.e( LOG_TAG, e.getMessage(), e );
                }

                // Posting through the handler moves the listener call from the worker thread to
                // the caller's thread.
                handler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        analysisListener.onResults( container.getContent() );
                    };
                } );
            }
        } ).start();
    }

    public void stopAnalysis()
    {
    }
}
