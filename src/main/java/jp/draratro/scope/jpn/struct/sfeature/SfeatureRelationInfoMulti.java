/*
 * A list of relation records for one word, plus a match word count kept apart from the list's
 * size.
 */
package jp.draratro.scope.jpn.struct.sfeature;

import java.util.ArrayList;

/**
 * SfeatureGetMultiRelationsメソッドの出力データ構造体
 * （1単語分）
 *
 */
public final class SfeatureRelationInfoMulti extends ArrayList<SfeatureRelationInfo> {
    private static final long serialVersionUID = 1L;
    /** 組み込み特徴語群表記の長さ */
    private int matchWordCount;

    /**
     * @return matchWordCount
     */
    public int getMatchWordCount() {
        // Defaults to zero, and nothing here sets it or ties it to size().
        return matchWordCount;
    }
}
