package com.draratro.csx.spot.core.simple.speech_recognizer;

/**
 * <p>音声認識関連の例外の基底クラス
 *
 */
public abstract class SimpleSpotSpeechRecognizerException extends Exception {
}
