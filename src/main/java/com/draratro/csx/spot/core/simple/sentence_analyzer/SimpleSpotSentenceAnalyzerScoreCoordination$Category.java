package com.draratro.csx.spot.core.simple.sentence_analyzer;

/** 辞書カテゴリ */
enum SimpleSpotSentenceAnalyzerScoreCoordination$Category {
    /** エラー */
    ERROR,
    /** 品詞*/
    CLASS,
    /** 単語*/
    WORD,
}
