/*
 * Adjusts word scores from a score dictionary whose keys name either a word class or a literal
 * spelling and whose values are score increments. initialize accepts only a dictionary of type 2.
 * process applies every entry to each word and to each of its related words, so several matching
 * entries add up. Keys are parsed by prefix: "CLASS" keys resolve to a WordClass and "WORD" keys
 * to a spelling, each read between a one-character separator after the prefix and a final
 * character that is dropped. Keys with neither prefix are ignored.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord.WordClass;

/**
 * TVCV Appファイン用の単語スコアを調整する。
 *
 */
final class SimpleSpotSentenceAnalyzerScoreCoordination extends SimpleSpotSentenceAnalyzerDictionaryReaderBase {

    private static final String LOG_TAG = SimpleSpotSentenceAnalyzerScoreCoordination.class.getSimpleName();
    private static final String DIC_FILE = "tvcv_appdic_score.dic";

    public SimpleSpotSentenceAnalyzerScoreCoordination(String path) {
        super(path + "/" + DIC_FILE);
    }

    @Override
    public boolean initialize() {
        // As in the other dictionary stages, a wrong dictionary type releases the reader and
        // reports failure.
        boolean status = super.initialize();

        if (status) {
            // スコア辞書（種別 2）以外はエラー
            if (mDictionaryType != 2) {
                Log.e(LOG_TAG, "dictionary load error!");
                super.finalize();
                status = false;
            }
        }
        return status;
    }    

    @Override
    public void finalize() {
        super.finalize();
    }    

    @Override
    public void process(SimpleSpotSentenceAnalysisResult result) {

        // Related words are scored with the same entries as their main word, so a related word
        // spelled like a WORD key also gains that key's increment.
        for (SimpleSpotSentenceAnalysisResultWord word: result.getWords()) {

            // 主となる単語へのスコアを再計算する。
            for (SimpleSpotSentenceAnalyzerDictionaryReaderBase.DictionaryItem item: mDictionaryItemList) {
                setNewScore(word, item);
            }

            // 同義語を処理する。
            if (word.getRelatedWords() != null) {
                for (SimpleSpotSentenceAnalysisResultWord w: word.getRelatedWords()) {
                    for (SimpleSpotSentenceAnalyzerDictionaryReaderBase.DictionaryItem item: mDictionaryItemList) {
                        setNewScore(w, item);
                    }
                }
            }
        }
    }

    /** 単語へのスコアを再計算する。*/
    private static void setNewScore(SimpleSpotSentenceAnalysisResultWord word,
                                    SimpleSpotSentenceAnalyzerDictionaryReaderBase.DictionaryItem item) {

        if (getCategory(item.mKey) == SimpleSpotSentenceAnalyzerScoreCoordination$Category.CLASS) {
            if (word.getWordClass() == getClass(item.mKey)) {
                word.increaseScore(getScore(item.mValue));
            }
        }
        else if (getCategory(item.mKey) == SimpleSpotSentenceAnalyzerScoreCoordination$Category.WORD) {
            if (getWord(item.mKey, SimpleSpotSentenceAnalyzerScoreCoordination$Category.WORD)
                    .equalsIgnoreCase(word.getSpell())) {
                word.increaseScore(getScore(item.mValue));
            }
        }
    }

    /**
     * Categorizes by prefix, since indexOf returning 0 means the key begins with the name;
     * "WORDnews" is WORD, while "xCLASS" is ERROR and setNewScore skips it.
     */
    private static SimpleSpotSentenceAnalyzerScoreCoordination$Category getCategory(String key) {
        SimpleSpotSentenceAnalyzerScoreCoordination$Category category
                = SimpleSpotSentenceAnalyzerScoreCoordination$Category.ERROR;

        if (key.indexOf(SimpleSpotSentenceAnalyzerScoreCoordination$Category.CLASS.name()) == 0) {
            category = SimpleSpotSentenceAnalyzerScoreCoordination$Category.CLASS;
        }
        else if (key.indexOf(SimpleSpotSentenceAnalyzerScoreCoordination$Category.WORD.name()) == 0) {
            category = SimpleSpotSentenceAnalyzerScoreCoordination$Category.WORD;
        }
        return category;
    }

    private static SimpleSpotSentenceAnalysisResultWord.WordClass getClass(String key) {
        SimpleSpotSentenceAnalysisResultWord.WordClass wordClass
                = SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_WORD_CLASS;

        // "CLASS" と区切り文字の後ろから
        final int start = 6;
        final int end = key.length() - 1;

        // A key of seven characters or fewer has no class name between the separator and the final
        // character and falls back to OTHER_NOUN, whereas an unrecognized name gives
        // OTHER_WORD_CLASS.
        if (end <= start) {
            wordClass = SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_NOUN;
        }
        else {
            key = key.substring(start, end);

            if (SimpleSpotSentenceAnalysisResultWord.WordClass.UNIZUE_NOUN.name().equalsIgnoreCase(key)) {
                wordClass = SimpleSpotSentenceAnalysisResultWord.WordClass.UNIZUE_NOUN;
            } 
            else if (SimpleSpotSentenceAnalysisResultWord.WordClass.TENSE_NOUN.name().equalsIgnoreCase(key)) {
                wordClass = SimpleSpotSentenceAnalysisResultWord.WordClass.TENSE_NOUN;
            }
            else if (SimpleSpotSentenceAnalysisResultWord.WordClass.NUM_NOUN.name().equalsIgnoreCase(key)) {
                wordClass = SimpleSpotSentenceAnalysisResultWord.WordClass.NUM_NOUN;
            }
            else if (SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_NOUN.name().equalsIgnoreCase(key)) {
                wordClass = SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_NOUN;
            }
            else if (SimpleSpotSentenceAnalysisResultWord.WordClass.VERB.name().equalsIgnoreCase(key)) {
                wordClass = SimpleSpotSentenceAnalysisResultWord.WordClass.VERB;
            }
            else {
                wordClass = SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_WORD_CLASS;
            }
        }
        return wordClass;
    }

    private static String getWord(String key, SimpleSpotSentenceAnalyzerScoreCoordination$Category category) {
        String word = null;

        // The name length plus one skips the prefix and its separator; for WORD the start is 5, so
        // "WORD(tv)" gives "tv".
        final int start = category.name().length() + 1;
        final int end = key.length() - 1;

        // A key that is too short gives an empty string rather than null, so the equalsIgnoreCase
        // call in setNewScore still has a string to work on.
        if (end <= start) {
            word = "";
        }
        else {
            word = key.substring(start, end);
        }
        return word;
    }

    /**
     * A value that is not a valid float is logged and counted as 0, so that entry passes an
     * increment of 0.
     */
    private static float getScore(String score) {
        float value = 0.0f;

        try {
            value = Float.parseFloat(score);
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Error NumberFormatException.");
        }
        return value;
    }

}
