package com.draratro.csx.spot.core.simple.speech_recognizer;

/**
 * <p>対応していない地域用コードの場合の例外
 *
 */
public final class SimpleSpotSpeechRecognizerUnsupportedLocaleException extends SimpleSpotSpeechRecognizerException {

}
