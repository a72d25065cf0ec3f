/*
 * A read-only record for one built-in feature word: its long ID, surface string, part-of-speech ID
 * and an info string. There are no setters or constructor, so the fields keep Java defaults until
 * filled by other means.
 */
package jp.draratro.scope.jpn.struct.sfeature;

/**
 * critical extractionで使用する構造体
 * 前処理スレッドから受け取る組み込み特徴語情報を格納する
 *
 */
public final class SfeatureMasInfo {
    /* 組み込み特徴語ID */
    private long sfeatureID;
    /* 組み込み特徴語表記 */
    private String sfeatureName;
    /* 品詞ID */
    private int posID;
    /* 組み込み特徴語辞書における情報保持領域 */
    private String sfeatureInfo;

    /**
     * Returns zero if the record was never populated.
     */
    public long getSfeatureID() {
        return sfeatureID;
    }

    public String getSfeatureName() {
        return sfeatureName;
    }

    public int getPosID() {
        return posID;
    }

    public String getSfeatureInfo() {
        return sfeatureInfo;
    }
}
