/*
 * Rewrites recognized word spellings using the displacement dictionary, which maps a spelling key
 * to a replacement value. initialize loads the file through the base reader and drops its items
 * unless the header type is the displacement type. process edits the words of the result in place.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;

final class SimpleSpotSentenceAnalyzerDisplacementWord extends SimpleSpotSentenceAnalyzerDictionaryReaderBase
{
    private static final String LOG_TAG = SimpleSpotSentenceAnalyzerDisplacementWord.class.getSimpleName();

    private static final String DIC_FILE = "tvcv_appdic_dispdic.dic";

    public SimpleSpotSentenceAnalyzerDisplacementWord( String dicDir )
    {
        super( dicDir + "/" + DIC_FILE );
    }

    @Override
    public boolean initialize()
    {
        boolean result = super.initialize();
        if( result && mDictionaryType != DICTIONARY_TYPE_DISPLACEMENT )
        {
            Log.e( LOG_TAG, "dictionary load error!" );
            super.finalize();
            result = false;
        }
        return result;
    }

    @Override
    public void finalize()
    {
        super.finalize();
    }

    @Override
    public void process( SimpleSpotSentenceAnalysisResult analysisResult )
    {
        for( SimpleSpotSentenceAnalysisResultWord word : analysisResult.getWords() )
        {
            for( DictionaryItem item : mDictionaryItemList )
            {
                // Every item is tested against the current spelling, so replacements chain in item
                // order. With items A to B and then B to C, a word spelled "a" ends as "C".
                if( word.getSpell().equalsIgnoreCase( item.mKey ) )
                {
                    word.setSpell( item.mValue );
                }
            }
        }
    }
}
