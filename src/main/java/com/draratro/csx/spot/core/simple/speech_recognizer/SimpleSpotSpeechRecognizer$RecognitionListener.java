package com.draratro.csx.spot.core.simple.speech_recognizer;

import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;

/**
 * <p>コールバック
 *
 */
public interface SimpleSpotSpeechRecognizer$RecognitionListener {
    /**
     * <p>音声認識処理の前処理開始を通知
     *
     */
    public abstract void onPreRecognition();

    /**
     *
     * <p>ユーザーが話すための準備ができたことを通知
     *
     */
    public abstract void onReadyForSpeech();

    /**
     *
     * <p>ユーザーが話し始めたことを通知
     *
     */
    public abstract void onBeginningOfSpeech();

    /**
     *
     * <p>ユーザーが話すレベルが変更されたことを通知
     *
     * @param rmsdB ユーザーが話すレベルの変化値
     */
    public abstract void onRmsChanged(Float rmsdB);

    /**
     *
     * <p>ユーザーが話し終わったことを通知
     *
     */
    public abstract void onEndOfSpeech();

    /**
     *
     * <p>音声認識においてエラーが発生したことを通知
     *
     * @param error エラー番号
     */
    public abstract void onError(int error);

    /**
     *
     * <p>音声認識結果が返されたことを通知
     *
     * @param results 音声認識結果
     */
    public abstract void onResult(SimpleSpotSpeechRecognitionResult results);
}
