/*
 * Runs the word post-processing pipeline over one analysis result, and each stage loads its own
 * dictionary from the data directory. Synonym replacement and score adjustment always run first,
 * then the highest-scoring word is recorded as the search word; tense, action and genre
 * calculation follow only when such a word exists. Each stage is initialized, applied and
 * finalized in turn. A failed initialize logs an error and ends the whole pipeline, and changes
 * from earlier stages stay in the result.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;

/**
 * 単語に対してのポスト処理を行う。
 *
 */
public abstract class SimpleSpotSentenceAnalyzerPostProcessor {

    private static final String LOG_TAG = SimpleSpotSentenceAnalyzerPostProcessor.class.getSimpleName();

    /**
     * 処理を実行する。
     * 
     * @param path データディレクトリパス
     * @param result 解析結果
     */
    public static void process(String path, SimpleSpotSentenceAnalysisResult result) {

        // 同義語の処理を行う。
        SimpleSpotSentenceAnalyzerDisplacementWord dw
                = new SimpleSpotSentenceAnalyzerDisplacementWord(path);
        if (!dw.initialize()) {
            Log.e(LOG_TAG, "tvcv displacement init error!");
            return;
        }
        dw.process(result);
        dw.finalize();

        // 単語へのスコアを再計算する。
        SimpleSpotSentenceAnalyzerScoreCoordination sc
                = new SimpleSpotSentenceAnalyzerScoreCoordination(path);
        if (!sc.initialize()) {
            Log.e(LOG_TAG, "tvcv score coordinataion init error!");
            return;
        }
        sc.process(result);
        sc.finalize();

        // The search word must be chosen after score coordination, because the choice depends on
        // the adjusted scores.
        result.setSearchWordIndex(getSearchWordIndex(result));
        // The tense step blanks out the word at the search index in its copy of the word list, so
        // this branch runs only for a non-negative index.
        if (0 <= result.getSearchWordIndex()) {
            // 時勢を実行する。
            SimpleSpotSentenceAnalyzerTenseCalculation tc
                    = new SimpleSpotSentenceAnalyzerTenseCalculation(path);
            if (!tc.initialize()) {
                Log.e(LOG_TAG, "tvcv tense calc init error!");
                return;
            }
            tc.process(result);
            tc.finalize();

            // アクションの処理を実行する。
            SimpleSpotSentenceAnalyzerActionCalculation ac
                    = new SimpleSpotSentenceAnalyzerActionCalculation(path);
            if (!ac.initialize()) {
                Log.e(LOG_TAG, "tvcv action calc init error!");
                return;
            }
            ac.process(result);
            ac.finalize();

            // ジャンルの処理を実行する。
            SimpleSpotSentenceAnalyzerGenreCalculation ga
                    = new SimpleSpotSentenceAnalyzerGenreCalculation(path);
            if (!ga.initialize()) {
                Log.e(LOG_TAG, "tvcv genre calc init error!");
                return;
            }
            ga.process(result);
            ga.finalize();
        }
    }

    /** 検索文字列のインデックスを取得する。*/
    private static int getSearchWordIndex(SimpleSpotSentenceAnalysisResult result) {
        int index = -1;
        float score = 1.0f;
        SimpleSpotSentenceAnalysisResultWord word;

        for (int i = 0; i < result.getWords().size(); i++) {
            word = result.getWords().get(i);
            if (score < word.getScore()) {
                score = word.getScore();
                index = i;
            }
        }
        return index;
    }

}
