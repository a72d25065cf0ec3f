package com.draratro.csx.spot.core.simple.speech_recognizer;

/**
 * <p>音声認識実装のインターフェース。
 *
 */
public interface SimpleSpotSpeechRecognizer {
    /**
     *
     * <p>音声認識処理を起動
     *
     * @param listener 音声認識結果を通知する SimpleSpotSpeechRecognizer$RecognitionListener実装クラス
     */
    public abstract void startSpeechRecognition(SimpleSpotSpeechRecognizer$RecognitionListener listener);

    /**
     *
     * <p>音声認識処理を終了
     *
     */
    public abstract void stopSpeechRecognition();

}
