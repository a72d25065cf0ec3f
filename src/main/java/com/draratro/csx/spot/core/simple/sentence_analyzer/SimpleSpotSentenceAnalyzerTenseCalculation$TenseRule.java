package com.draratro.csx.spot.core.simple.sentence_analyzer;

/** 時勢のルール */
enum SimpleSpotSentenceAnalyzerTenseCalculation$TenseRule {
    /** 該当なし */
    NONE,
    /** 後に時刻 */
    FOLLOWING_TIME,
    /** 後に日にち */
    FOLLOWING_DATE,
    /** 時刻前後 */
    CURRENT_TIME,
    /** 日にち前後 */
    CURRENT_DATE,
}
