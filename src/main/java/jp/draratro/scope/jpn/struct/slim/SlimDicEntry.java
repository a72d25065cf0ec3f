/*
 * A read-only lookup result: word ID, part-of-speech ID, length, cost and a chunking flag enum. No
 * setter or constructor is present, so the numbers default to zero and the enum to null until
 * filled by other means.
 */
package jp.draratro.scope.jpn.struct.slim;

import jp.draratro.scope.jpn.def.EnumChunkFlagType;

/**
 * 大量辞書ユーザー辞書(ScopeDicAPI)の表記IDからの検索結果を格納する
 *
 */
public final class SlimDicEntry {
    /** 単語ID*/
    private long wordID;
    /** 品詞情報ID*/
    private int posID;
    /** 単語の長さ*/
    private int length;
    /** コスト*/
    private int cost;
    /** 連語允許フラグ*/
    private EnumChunkFlagType fukugouFlg;

    /**
     * @return wordID
     */
    public long getWordID() {
        return wordID;
    }

    /**
     * @return posID
     */
    public int getPosID() {
        return posID;
    }

    /**
     * @return length
     */
    public int getLength() {
        return length;
    }

    /**
     * @return cost
     */
    public int getCost() {
        return cost;
    }

    /**
     * @return fukugouFlg
     */
    public EnumChunkFlagType getFukugouFlg() {
        // Null if the field was never filled.
        return fukugouFlg;
    }
}
