/*
 * Chooses a speech recognizer for a locale. Japanese, English, Spanish and Chinese are each served
 * by the Android-based Google implementation, and any other language is rejected with the
 * unsupported-locale exception.
 */
package com.draratro.csx.spot.core.simple.speech_recognizer;

import android.content.Context;

import com.draratro.csx.spot.core.simple.speech_recognizer.google.SimpleSpotSpeechRecognizer_Google;

import java.util.Locale;

/**
 * <p>音声認識初期化を管理するファクトリ。
 *
 */
public abstract class SimpleSpotSpeechRecognizerFactory {
    /**
     * <p>ファクトリでSpeechRecognizerインスタンスを生成するメソッド。
     *
     * @param context
     *            アプリケーションコンテキスト
     * @param locale
     *            アプリ利用言語
     * @throws SimpleSpotSpeechRecognizerUnsupportedLocaleException
     *             対応していないロケールの場合の例外
     * @return 生成されたSpeechRecognizerインスタンス
     */
    public static SimpleSpotSpeechRecognizer createSpeechRecognizer(final Context context, final Locale locale)
            throws SimpleSpotSpeechRecognizerUnsupportedLocaleException {
        // Only the language part is compared, so country and variant are ignored: zh_TW and zh_CN
        // both take the Chinese branch, and the full locale is still passed on to the recognizer.
        if (locale.getLanguage().equals(new Locale("ja", "", "").getLanguage())) {
            return new SimpleSpotSpeechRecognizer_Google(context, locale);
        } else if (locale.getLanguage().equals(new Locale("en", "", "").getLanguage())) {
            return new SimpleSpotSpeechRecognizer_Google(context, locale);
        } else if (locale.getLanguage().equals(new Locale("es", "", "").getLanguage())) {
            return new SimpleSpotSpeechRecognizer_Google(context, locale);
        } else if (locale.getLanguage().equals(new Locale("zh", "", "").getLanguage())) {
            return new SimpleSpotSpeechRecognizer_Google(context, locale);
        } else {
            // This is a checked exception, so callers must handle any language outside the four
            // listed.
            throw new SimpleSpotSpeechRecognizerUnsupportedLocaleException();
        }
    }

}
