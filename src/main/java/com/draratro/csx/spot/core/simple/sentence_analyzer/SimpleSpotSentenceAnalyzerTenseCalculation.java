/*
 * Finds the first phrase in the sentence that matches a tense dictionary entry and stores in the
 * result a tense, a target date, and the phrase's position and word count. Keys are word sequences
 * joined by "/". Values are a TenseRule name followed by a separator, a signed number and a
 * closing character. The number is applied to the current time to build a Calendar, and its sign
 * alone decides PAST, CURRENT or FUTURE. process needs a valid search word index, which the
 * pipeline provides by calling it only for non-negative indexes, and initialize accepts only
 * dictionary type 3.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultTense;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultTense.Tense;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 時勢を算出
 *
 */
final class SimpleSpotSentenceAnalyzerTenseCalculation extends SimpleSpotSentenceAnalyzerDictionaryReaderBase {

    private static final String LOG_TAG = SimpleSpotSentenceAnalyzerTenseCalculation.class.getSimpleName();
    private static final String DIC_FILE = "tvcv_appdic_tense.dic";

    public SimpleSpotSentenceAnalyzerTenseCalculation(String path) {
        super(path + "/" + DIC_FILE);
    }

    @Override
    public boolean initialize() {
        // A wrong dictionary type releases the reader and reports failure, as in the other stages.
        boolean status = super.initialize();

        if (status) {
            // 時勢辞書（種別 3）以外はエラー
            if (mDictionaryType != 3) {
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

        // The copy shares word objects with the result but can be edited freely; nulling the
        // search word's slot keeps that word from being matched as, or inside, a tense phrase.
        List<SimpleSpotSentenceAnalysisResultWord> collatedWords
                = new ArrayList<SimpleSpotSentenceAnalysisResultWord>(result.getWords());
        collatedWords.set(result.getSearchWordIndex(), null);

        // Positions are tried left to right, and at each position the entries are tried in
        // dictionary order, so the earliest-starting phrase wins; at one position the first listed
        // entry wins even if a longer one also matches.
        for (int i = 0; i < collatedWords.size(); i++) {

            if (collatedWords.get(i) != null) {
                for (SimpleSpotSentenceAnalyzerDictionaryReaderBase.DictionaryItem item: mDictionaryItemList) {

                    if (checkWordValue(collatedWords, i, item.mKey)) {
                        result.setTense(new SimpleSpotSentenceAnalysisResultTense(1.0f,
                                                                                  getDate(item.mValue),
                                                                                  getTense(item.mValue)));
                        result.setTenseWordIndex(i);
                        // The phrase length is the number of "/"-separated parts in the key, for
                        // example 2 for "next/week", which equals the number of words matched from
                        // index i.
                        result.setTenseWordLength(item.mKey.split("/").length);
                        break;
                    }
                }

                // Stops at the first position that produced a tense.
                if (result.getTense() != null) {
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the key's parts match the words starting at index one by one, ignoring
     * case. A key longer than the remaining words fails, and so does one that would cover the
     * nulled search word. With five words and index 3, "next/week" passes the length check (2 ≤ 2)
     * and compares words 3 and 4.
     */
    private static boolean checkWordValue(List<SimpleSpotSentenceAnalysisResultWord> collatedWords,
                                          int index, String key) {
        boolean isSame = false;
        String[] words = key.split("/");
        
        if (words.length <= (collatedWords.size() - index)) {
            isSame = true;

            for (int i = 0; i < words.length; i++) {
                // 単語の文字列を比較する。
                if (collatedWords.get(index + i) != null) {
                    if (!words[i].equalsIgnoreCase(collatedWords.get(index + i).getSpell())) {
                        // 全体が一致しなければ終了
                        isSame = false;
                        break;
                    }
                }
                else {
                    isSame = false;
                    break;
                }
            }
        }

        return isSame;
    }

    /**
     * Builds the target time from the current clock: FOLLOWING_TIME sets today's hour to num and
     * keeps the minutes; FOLLOWING_DATE sets this month's day to num at 00:00:00; CURRENT_TIME
     * adds num hours; CURRENT_DATE adds num days and moves to 00:00:00. A value with no known rule
     * gives null.
     */
    private static Calendar getDate(String tense) {
        Calendar calendar = null;
        SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule tenseRule = getTenseRule(tense);

        if (tenseRule != SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.NONE) {
            int num = getNum(tense, tenseRule);
            calendar = Calendar.getInstance();

            if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_TIME) {
                calendar.set(Calendar.HOUR_OF_DAY, num);
            }
            else if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_DATE) {
                calendar.set(Calendar.DAY_OF_MONTH, num);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            else if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_TIME) {
                calendar.add(Calendar.HOUR_OF_DAY, num);
            }
            else if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_DATE) {
                calendar.add(Calendar.DAY_OF_MONTH, num);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
        }

        return calendar;
    }

    /**
     * Each rule's number starts after the rule name and one separator and ends before the final
     * character; "CURRENT_DATE(-1)" has start 13 and yields -1. Missing or non-numeric text yields
     * 0.
     */
    private static int getNum(String tense, SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule tenseRule) {
        String num = null;

        if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_TIME) {
            num = getNumString(tense,
                    SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_TIME.name().length() + 1);
        }
        else if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_DATE) {
            num = getNumString(tense,
                    SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_DATE.name().length() + 1);
        }
        else if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_TIME) {
            num = getNumString(tense,
                    SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_TIME.name().length() + 1);
        }
        else if (tenseRule == SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_DATE) {
            num = getNumString(tense,
                    SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_DATE.name().length() + 1);
        }

        return (num != null) ? getInteger(num) : 0;
    }

    private static int getInteger(String str) {
        int value = 0;
        
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Error NumberFormatException.");
        }
        return value;
    }

    /**
     * Returns null when no characters lie between start and the final character; for
     * "CURRENT_DATE()" the length is 14, so end 13 ≤ start 13.
     */
    private static String getNumString(String str, int start) {
        String num = null;
        int end = str.length() - 1;

        if (end <= start) {
            num = null;
        }
        else {
            num = str.substring(start, end);
        }
        return num;
    }

    /**
     * Matches by prefix using indexOf == 0; a value that starts with no rule name gives NONE, and
     * then getDate and getTense both return null.
     */
    private static SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule getTenseRule(String tense) {
        SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule tenseRule
                = SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.NONE;

        if (tense.indexOf(SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_TIME.name()) == 0) {
            tenseRule = SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_TIME;
        } 
        else if (tense.indexOf(SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_DATE.name()) == 0) {
            tenseRule = SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.FOLLOWING_DATE;
        }
        else if (tense.indexOf(SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_TIME.name()) == 0) {
            tenseRule = SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_TIME;
        }
        else if (tense.indexOf(SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_DATE.name()) == 0) {
            tenseRule = SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.CURRENT_DATE;
        }

        return tenseRule;
    }

    /**
     * For the FOLLOWING rules num is an absolute hour or day, so any positive value counts as
     * FUTURE and zero as CURRENT whatever the current time; "CURRENT_DATE(-1)" gives PAST.
     */
    private static SimpleSpotSentenceAnalysisResultTense.Tense getTense(String tense) {
        SimpleSpotSentenceAnalysisResultTense.Tense t = null;
        SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule tenseRule = getTenseRule(tense);        

        if (tenseRule != SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule.NONE) {
            int num = getNum(tense, tenseRule);

            if (num < 0) {
                t = SimpleSpotSentenceAnalysisResultTense.Tense.PAST;
            }
            else if (num == 0) {
                t = SimpleSpotSentenceAnalysisResultTense.Tense.CURRENT;
            }
            else {
                t = SimpleSpotSentenceAnalysisResultTense.Tense.FUTURE;
            }
        }
        return t;
    }

}
