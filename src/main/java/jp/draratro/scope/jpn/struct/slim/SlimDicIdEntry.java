/*
 * Read-only fields from a search by ID: part-of-speech ID, surface string sw, cost and a chunking
 * flag. Unlike SlimDicEntry, it carries the surface string instead of a word ID and length.
 */
package jp.draratro.scope.jpn.struct.slim;

import jp.draratro.scope.jpn.def.EnumChunkFlagType;

/**
 * 大量辞書ユーザー辞書(ScopeDicAPI)のID検索際の各フィールド
 *
 */
public final class SlimDicIdEntry {
    /** 品詞情報ID*/
    private int posID;
    /** 表記*/
    private String sw;
    /** コスト*/
    private int cost;
    /** 連語允許フラグ*/
    private EnumChunkFlagType fukugouFlg;

    /**
     * @return posID
     */
    public int getPosID() {
        return posID;
    }

    /**
     * @return sw
     */
    public String getSw() {
        return sw;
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
        return this.fukugouFlg;
    }
}
