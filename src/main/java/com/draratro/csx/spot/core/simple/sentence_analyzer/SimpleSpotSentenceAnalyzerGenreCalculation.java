/*
 * Tags the analysis result with genres by matching each word's spelling against a genre dictionary
 * whose values name Genre constants. initialize loads the dictionary through the base reader and
 * rejects any file whose type is not 5. process then checks every word against every entry, maps
 * the entry value to a Genre and passes each non-NONE hit to addGenre, which keeps the result's
 * genre list free of duplicates. Call initialize, process and finalize in that order, because
 * process reads mDictionaryItemList, which loading fills.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultGenre;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultGenre.Genre;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;

import java.util.List;

/**
 * ジャンルを算出
 *
 */
final class SimpleSpotSentenceAnalyzerGenreCalculation extends SimpleSpotSentenceAnalyzerDictionaryReaderBase {

    private static final String LOG_TAG = SimpleSpotSentenceAnalyzerGenreCalculation.class.getSimpleName();
    private static final String DIC_FILE = "tvcv_appdic_genre.dic";

    public SimpleSpotSentenceAnalyzerGenreCalculation(String path) {
        // The path is the data directory, and the genre dictionary is always read from
        // tvcv_appdic_genre.dic inside it.
        super(path + "/" + DIC_FILE);
    }

    /**
     * A load that succeeds but gives a different dictionary type is turned into a failure, and the
     * reader is released here with super.finalize before false is returned.
     */
    @Override
    public boolean initialize() {
        boolean status = super.initialize();

        if (status) {
            // ジャンル辞書（種別 5）以外はエラー
            if (mDictionaryType != 5) {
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

    /**
     * Matching compares whole spellings, ignoring case, and checks every entry, so one word can
     * add several genres and several words can name the same one; for example, two words that both
     * map to "MUSIC" leave a single MUSIC entry.
     */
    @Override
    public void process(SimpleSpotSentenceAnalysisResult result) {
        for (SimpleSpotSentenceAnalysisResultWord word: result.getWords()) {
            for (SimpleSpotSentenceAnalyzerDictionaryReaderBase.DictionaryItem item: mDictionaryItemList) {
                if (item.mKey.equalsIgnoreCase(word.getSpell())) {
                    // ディックからジャンルを取得
                    SimpleSpotSentenceAnalysisResultGenre.Genre genre = getGenre(item.mValue);

                    if (genre != SimpleSpotSentenceAnalysisResultGenre.Genre.NONE) {
                        // ジャンル追加
                        addGenre(result.getGenres(), genre);
                    }
                }
            }
        }
    }

    /**
     * Adds the genre with a fixed score of 1.0 only if no entry already carries it; a null list is
     * ignored, so nothing is added when the result has no genre list.
     */
    private static void addGenre(List<SimpleSpotSentenceAnalysisResultGenre> genreList,
                                 SimpleSpotSentenceAnalysisResultGenre.Genre genre) {

        if (genreList != null) {
            boolean existed = false;

            // 既に同じジャンル無いかチェック
            for (SimpleSpotSentenceAnalysisResultGenre g: genreList) {
                if (g.getGenre() == genre) {
                    existed = true;
                    break;
                }
            }

            // 同じジャンルが無い場合は追加する
            if (!existed) {
                genreList.add(new SimpleSpotSentenceAnalysisResultGenre(1.0f, genre));
            }
        }
    }

    /**
     * Maps a dictionary value to a Genre by comparing it, ignoring case, with the constant names,
     * so "sports" gives SPORTS; any other text, including "NONE" itself, gives NONE, which process
     * treats as no genre.
     */
    private static SimpleSpotSentenceAnalysisResultGenre.Genre getGenre(String genre) {
        SimpleSpotSentenceAnalysisResultGenre.Genre g = SimpleSpotSentenceAnalysisResultGenre.Genre.NONE;

        if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.MOVIE.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.MOVIE;
        } 
        else if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.TV_SERIES.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.TV_SERIES;
        }
        else if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.SPORTS.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.SPORTS;
        }
        else if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.NEWS_INFO.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.NEWS_INFO;
        }
        else if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.ENTERTAINMENT.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.ENTERTAINMENT;
        }
        else if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.MUSIC.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.MUSIC;
        }
        else if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.KIDS.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.KIDS;
        }
        else if (genre.equalsIgnoreCase(SimpleSpotSentenceAnalysisResultGenre.Genre.TOPICS_DOCUMENTARY.name())) {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.TOPICS_DOCUMENTARY;
        }
        else {
            g = SimpleSpotSentenceAnalysisResultGenre.Genre.NONE;
        }
        return g;
    }

}
