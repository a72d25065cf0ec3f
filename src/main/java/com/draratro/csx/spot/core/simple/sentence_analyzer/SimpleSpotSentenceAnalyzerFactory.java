/*
 * Chooses a locale-specific sentence analyzer from the language code of the given Locale and
 * passes the dictionary directory to its constructor. Country and variant are ignored, so en_GB
 * and en_US both get the en_US analyzer.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import com.draratro.csx.spot.core.simple.sentence_analyzer.en_us.SimpleSpotSentenceAnalyzer_en_US;
import com.draratro.csx.spot.core.simple.sentence_analyzer.es_es.SimpleSpotSentenceAnalyzer_es_ES;
import com.draratro.csx.spot.core.simple.sentence_analyzer.ja_jp.SimpleSpotSentenceAnalyzer_ja_JP;
import com.draratro.csx.spot.core.simple.sentence_analyzer.zh_cn.SimpleSpotSentenceAnalyzer_zh_CN;

import java.util.Locale;

public abstract class SimpleSpotSentenceAnalyzerFactory
{
    /**
     * Supports Japanese, English, Spanish and Chinese, and throws the unsupported-locale exception
     * for any other language instead of returning null. The language argument must not be null.
     */
    public static SimpleSpotSentenceAnalyzer createSentenceAnalyzer( String dicDir, final Locale language ) throws SimpleSpotSentenceAnalyzerUnsupportedLocaleException
    {
        SimpleSpotSentenceAnalyzer analyzer = null;
        // Comparing against getLanguage of a constructed Locale keeps both sides in Locale's
        // lowercase form, so a Locale built with "JA" also matches.
        if( language.getLanguage().equals( new Locale( "ja", "", "" ).getLanguage() ) )
        {
            analyzer = new SimpleSpotSentenceAnalyzer_ja_JP( dicDir );
        }
        else if( language.getLanguage().equals( new Locale( "en", "", "" ).getLanguage() ) )
        {
            analyzer = new SimpleSpotSentenceAnalyzer_en_US( dicDir );
        }
        else if( language.getLanguage().equals( new Locale( "es", "", "" ).getLanguage() ) )
        {
            analyzer = new SimpleSpotSentenceAnalyzer_es_ES( dicDir );
        }
        else if( language.getLanguage().equals( new Locale( "zh", "", "" ).getLanguage() ) )
        {
            analyzer = new SimpleSpotSentenceAnalyzer_zh_CN( dicDir );
        }
        else
        {
            throw new SimpleSpotSentenceAnalyzerUnsupportedLocaleException();
        }
        return analyzer;
    }
}
