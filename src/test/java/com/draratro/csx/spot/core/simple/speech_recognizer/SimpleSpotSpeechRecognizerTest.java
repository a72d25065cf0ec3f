/*
 * Checks both sides of SimpleSpotSpeechRecognizer against Robolectric's ShadowSpeechRecognizer:
 * the intent it sends to the platform recognizer, and how it turns a results Bundle into
 * sentences. The recognizer is created for Locale.JAPAN and started with a listener that only
 * keeps the result. The main looper is idled so the work the recognizer posted there runs. The
 * test then reads the last intent from the latest shadow recognizer, feeds a results Bundle back
 * through triggerOnResults, idles again and checks the sentence list.
 */
package com.draratro.csx.spot.core.simple.speech_recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The spot recognizer job: it asks the platform speech service for free-form recognition in the
 * caller's locale and turns the service's answer (strings with parallel confidences) into a
 * recognition result of sentences. The speech service is Robolectric's platform stand-in; no
 * HTTP service is involved.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleSpotSpeechRecognizerTest {

    @Test
    public void startSendsRequestAndReadsAnswer() throws Exception {
        SimpleSpotSpeechRecognizer recognizer = SimpleSpotSpeechRecognizerFactory.createSpeechRecognizer(
                RuntimeEnvironment.getApplication(), Locale.JAPAN);
        // The one-element array lets the listener hand its result back to the test method.
        final SimpleSpotSpeechRecognitionResult[] got = new SimpleSpotSpeechRecognitionResult[1];
        recognizer.startSpeechRecognition(new SimpleSpotSpeechRecognizer$RecognitionListener() {
            public void onPreRecognition() { }
            public void onReadyForSpeech() { }
            public void onBeginningOfSpeech() { }
            public void onRmsChanged(Float rmsdB) { }
            public void onEndOfSpeech() { }
            public void onError(int error) { }
            public void onResult(SimpleSpotSpeechRecognitionResult results) { got[0] = results; }
        });
        // Runs what the start call posted to the main looper, so the shadow has recorded the
        // intent before it is read below.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSpeechRecognizer service = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Intent sent = service.getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.getAction());
        // Locale.JAPAN must reach the intent as the language tag ja-JP.
        assertEquals("ja-JP", sent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                sent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));

        Bundle answer = new Bundle();
        // Texts and confidences are parallel lists: index 0 pairs "news tonight" with 0.9 and
        // index 1 pairs "new tonight" with 0.4. The checks below expect both the order and the
        // pairing to be kept.
        answer.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("news tonight", "new tonight")));
        answer.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f, 0.4f});
        service.triggerOnResults(answer);
        // The result callback is also delivered through the main looper, so the looper is idled
        // again before got[0] is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(got[0]);
        assertEquals(2, got[0].getSentences().size());
        assertEquals("news tonight", got[0].getSentences().get(0).getText());
        // A delta of 0 demands exactly the float that was put in the Bundle.
        assertEquals(0.9f, got[0].getSentences().get(0).getConfidenceScore(), 0f);
        assertEquals("new tonight", got[0].getSentences().get(1).getText());
        assertEquals(0.4f, got[0].getSentences().get(1).getConfidenceScore(), 0f);
    }
}
