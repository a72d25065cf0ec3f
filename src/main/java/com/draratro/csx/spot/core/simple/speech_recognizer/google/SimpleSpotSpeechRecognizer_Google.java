/*
 * Adapts Android's SpeechRecognizer to this package's recognizer interface. The constructor
 * creates the platform recognizer once. startSpeechRecognition notifies the listener of
 * preprocessing, installs a platform listener that forwards ready, level, speech start, speech
 * end, error and final result events, then starts listening with an intent built from the stored
 * locale. stopSpeechRecognition stops that same platform recognizer. Buffer, partial-result and
 * generic events are dropped.
 */
package com.draratro.csx.spot.core.simple.speech_recognizer.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResultSentence;
import com.draratro.csx.spot.core.simple.speech_recognizer.SimpleSpotSpeechRecognizer;
import com.draratro.csx.spot.core.simple.speech_recognizer.SimpleSpotSpeechRecognizer$RecognitionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>音声認識実装のAndroid版実装。<br>
 * Android標準の{@link android.speech.SpeechRecognizer}を利用。<br>
 * RecognitionListenerクラスと対応。
 *
 */
public final class SimpleSpotSpeechRecognizer_Google implements SimpleSpotSpeechRecognizer {
    /**
     * <p>Google製音声認識インターフェースクラスを保持
     */
    private SpeechRecognizer mGoogleSpeechRecognizer;
    /**
     * <p>アプリケーションコンテキスト
     */
    private Context mContext;
    /**
     * <p>アプリケーションで利用する言語設定を保持
     */
    private Locale mLocale;

    /**
     * <p>コンストラクタ
     *
     * @param context
     *            アプリケーションコンテキスト
     * @param locale
     *            アプリで利用する言語設定
     */
    public SimpleSpotSpeechRecognizer_Google(final Context context, final Locale locale) {
        super();
        mContext = context;
        mLocale = locale;
        // Android requires SpeechRecognizer to be created and used on the main thread, so this
        // constructor and both start and stop belong there.
        mGoogleSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
    }

    /**
     * <p>音声認識手続きを開始するメソッド。<br/>
     * 引数に音声認識結果を得るためのコールバックを入れること。<br>
     * 音声認識結果はコールバックのonResultにSimpleSpotSpeechRecognitionResultとして受け取ることが可能。
     *
     * @param listener
     *            音声認識が終了した時と音声認識中の状況をコールバッックと共に通知するインターフェース。
     */
    @Override
    public void startSpeechRecognition(final SimpleSpotSpeechRecognizer$RecognitionListener listener) {
        // 処理前の準備を通知する。
        listener.onPreRecognition();

        // The listener is set anew on each start, so a second start replaces the first, and later
        // events reach only the newest listener.
        mGoogleSpeechRecognizer.setRecognitionListener(new android.speech.RecognitionListener() {

            @Override
            public void onReadyForSpeech(Bundle params) {
                listener.onReadyForSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                listener.onRmsChanged(rmsdB);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onBeginningOfSpeech() {

                listener.onBeginningOfSpeech();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }

            @Override
            public void onResults(Bundle results) {
                List<SimpleSpotSpeechRecognitionResultSentence> rtn = new ArrayList<SimpleSpotSpeechRecognitionResultSentence>();
                // Android delivers hypotheses as a string list under RESULTS_RECOGNITION, with an
                // optional parallel score array under CONFIDENCE_SCORES.
                List<String> speechStrings = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                String speechString;
                Float score;
                float[] confidences = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                // Each hypothesis becomes one sentence, in list order. With no score array, each
                // sentence gets a null score rather than zero, so a missing score stays distinct
                // from a low one. For example, with scores {0.9, 0.4}, the second string is paired
                // with 0.4.
                for (int i = 0; i < speechStrings.size(); i++) {
                    speechString = speechStrings.get(i);
                    if (confidences != null) {
                        score = Float.valueOf(confidences[i]);
                    } else {
                        score = null;
                    }
                    rtn.add(new SimpleSpotSpeechRecognitionResultSentence(speechString, score));
                }
                SimpleSpotSpeechRecognitionResult results2 = new SimpleSpotSpeechRecognitionResult(rtn);
                listener.onResult(results2);
            }

            @Override
            public void onError(int error) {
                // The platform's error code is passed through unchanged, so it matches
                // SpeechRecognizer's ERROR_ constants.
                listener.onError(error);
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The locale's language tag is sent, e.g. "ja-JP" for Japanese in Japan.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mLocale.toLanguageTag());
        // The free-form model asks for general dictation rather than short search phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        // Listening starts only after the listener is installed, so no early callback is missed.
        mGoogleSpeechRecognizer.startListening(intent);
    }

    /**
     * {@inheritDoc}
     * 音声の聞き取りを終了させるメソッド。
     */
    @Override
    public void stopSpeechRecognition() {
        // This ends audio capture; speech already heard is still recognized and arrives through
        // onResults or onError.
        mGoogleSpeechRecognizer.stopListening();
    }

}
