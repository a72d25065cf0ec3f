/*
 * Finds the first dictionary phrase in a recognized sentence that names an action, and records it
 * in the analysis result. initialize loads the action dictionary through the base reader and drops
 * its items if the header type is not the action type. process walks the words left to right,
 * skipping the search word, and tries dictionary items in list order at each position. An item
 * matches when its key's category prefix fits the word class and its slash-separated phrase equals
 * the spellings that follow. The first match sets the action, its start index and its word count,
 * and ends the scan.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultAction;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultAction.Action;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;

import java.util.ArrayList;
import java.util.List;

final class SimpleSpotSentenceAnalyzerActionCalculation extends SimpleSpotSentenceAnalyzerDictionaryReaderBase
{
    /**
     * ERROR stands for any key whose prefix names no known category, and checkWordClass never
     * accepts it.
     */
    private enum Category
    {
        ERROR, NOUN, VERB, NONE
    }

    private static final String LOG_TAG = SimpleSpotSentenceAnalyzerActionCalculation.class.getSimpleName();

    private static final String DIC_FILE = "tvcv_appdic_action.dic";

    public SimpleSpotSentenceAnalyzerActionCalculation( String dicDir )
    {
        super( dicDir + "/" + DIC_FILE );
    }

    @Override
    public boolean initialize()
    {
        boolean result = super.initialize();
        // A file that loads but carries another dictionary type has its items cleared, so process
        // then finds nothing to match.
        if( result && mDictionaryType != DICTIONARY_TYPE_ACTION )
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
    public void process( final SimpleSpotSentenceAnalysisResult analysisResult )
    {
        // Works on a copy so that blanking the search word below leaves the result's own word list
        // untouched.
        List< SimpleSpotSentenceAnalysisResultWord > wordList = new ArrayList< SimpleSpotSentenceAnalysisResultWord >( analysisResult.getWords() );
        // The null slot keeps the search word from being a start position, and it makes
        // checkWordValue reject any phrase that runs across it.
        wordList.set( analysisResult.getSearchWordIndex(), null );
        for( int i = 0; i < wordList.size(); i++ )
        {
            SimpleSpotSentenceAnalysisResultWord word = wordList.get( i );
            if( word == null )
            {
                continue;
            }

            // Items are tried in file order, so an earlier item wins when several match at the
            // same position.
            for( DictionaryItem item : mDictionaryItemList )
            {
                if( checkWordClass( word.getWordClass(), getCategory( item.mKey ) ) )
                {
                    if( checkWordValue( wordList, i, getWord( item.mKey ) ) )
                    {
                        // The score is fixed at 1, and an action name that matches no constant
                        // becomes Action.NONE instead of failing.
                        analysisResult.setAction( new SimpleSpotSentenceAnalysisResultAction( 1f, getAction( item.mValue ) ) );
                        analysisResult.setActionWordIndex( i );
                        // The length is the number of slash-separated parts, so a three-part
                        // phrase found at i covers indices i to i+2.
                        analysisResult.setActionWordLength( getWord( item.mKey ).split( "/" ).length );
                        break;
                    }
                }
            }
            // Once the result holds any action the outer loop stops, so later positions are never
            // tried.
            if( analysisResult.getAction() != null )
            {
                break;
            }
        }
    }

    /**
     * NOUN accepts the three noun classes, VERB accepts only VERB, NONE accepts only
     * OTHER_WORD_CLASS, and ERROR accepts nothing.
     */
    private static boolean checkWordClass( SimpleSpotSentenceAnalysisResultWord.WordClass wordClass, Category category )
    {
        if( category == Category.NOUN )
        {
            if( wordClass == SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_NOUN
                    || wordClass == SimpleSpotSentenceAnalysisResultWord.WordClass.TENSE_NOUN
                    || wordClass == SimpleSpotSentenceAnalysisResultWord.WordClass.UNIZUE_NOUN )
            {
                return true;
            }
        }
        else if( category == Category.VERB )
        {
            if( wordClass == SimpleSpotSentenceAnalysisResultWord.WordClass.VERB )
            {
                return true;
            }
        }
        else if( category == Category.NONE )
        {
            if( wordClass == SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_WORD_CLASS )
            {
                return true;
            }
        }
        else
        {
            return false;
        }
        return false;
    }

    /**
     * Returns true only when every slash-separated part equals the spelling at the same offset
     * from index, ignoring case. For example, "a/b" at index 3 of a five-word list compares words
     * 3 and 4, while at index 4 only one word remains and the check fails at once.
     */
    private static boolean checkWordValue( List< SimpleSpotSentenceAnalysisResultWord > wordList, int index, String checkWord )
    {
        boolean result = false;

        String[] words = checkWord.split( "/" );

        if( wordList.size() - index >= words.length )
        {
            result = true;
            for( int i = 0; i < words.length; i++ )
            {
                if( wordList.get( index + i ) != null
                        && words[i].equalsIgnoreCase( wordList.get( index + i ).getSpell() ) )
                {
                    result = true;
                }
                else
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Picks the category whose name begins the key. The three names are not prefixes of one
     * another, so the order of the tests does not change the outcome.
     */
    private static Category getCategory( String checkCategory )
    {
        Category result = Category.ERROR;
        if( checkCategory.indexOf( Category.NOUN.name() ) == 0 )
        {
            result = Category.NOUN;
        }
        else if( checkCategory.indexOf( Category.VERB.name() ) == 0 )
        {
            result = Category.VERB;
        }
        else if( checkCategory.indexOf( Category.NONE.name() ) == 0 )
        {
            result = Category.NONE;
        }
        return result;
    }

    // Strips the five-character category prefix and the last character of the key.
    private static String getWord( String checkWord )
    {
        String result = "";
        // A key of six characters or fewer gives an empty word, while a ten-character key gives
        // its characters at indices 5 to 8.
        if( checkWord.length() - 1 <= 5 )
        {
            result = "";
        }
        else
        {
            result = checkWord.substring( 5, checkWord.length() - 1 );
        }
        return result;
    }

    /**
     * Matches the string against the Action constant names, ignoring case, and returns Action.NONE
     * for any other string.
     */
    private static Action getAction( String action_string )
    {
        Action action = Action.NONE;

        if( action_string.equalsIgnoreCase( Action.CHANGE_CHANNEL.name() ) )
        {
            action = Action.CHANGE_CHANNEL;
        }
        else if( action_string.equalsIgnoreCase( Action.PLAY.name() ) )
        {
            action = Action.PLAY;
        }
        else if( action_string.equalsIgnoreCase( Action.LISTEN.name() ) )
        {
            action = Action.LISTEN;
        }
        else if( action_string.equalsIgnoreCase( Action.RECORD.name() ) )
        {
            action = Action.RECORD;
        }
        else if( action_string.equalsIgnoreCase( Action.LAUNCH.name() ) )
        {
            action = Action.LAUNCH;
        }
        else if( action_string.equalsIgnoreCase( Action.SEARCH.name() ) )
        {
            action = Action.SEARCH;
        }
        return action;
    }
}
