/*
 * A read-only record for a feature word group: its ID, part-of-speech ID, an info string, and a
 * member list of group IDs capped at 16.
 */
package jp.draratro.scope.jpn.struct.sfeature;

/**
 * 組み込み特徴語群IDで呼び出された組み込み特徴語が保持する情報
 *
 */
public final class SfeatureWordInfo {
    /* 組み込み特徴語群ID */
    private long wordGpID;
    /* 品詞 */
    private int posID;
    /* 組み込み特徴語の表記と読みの自動生成規則 */
    private String wordGpInfo;
    /* 組み込み特徴語群 */
    private SfeatureWordGroup member;

    /**
     * コンストラクタ
     */
    public SfeatureWordInfo() {
        // Because the list is created here, getMember never returns null on a constructed
        // instance.
        this.member = new SfeatureWordGroup();
    }

    /**
     * @return wordGpID
     */
    public long getWordGpID() {
        return wordGpID;
    }

    /**
     * @return member
     */
    public SfeatureWordGroup getMember() {
        // Returns the live list rather than a copy, so adding through it changes this object and
        // is subject to the 16-ID cap.
        return member;
    }

    /**
     * @return wordGpInfo
     */
    public String getWordGpInfo() {
        return wordGpInfo;
    }

    /**
     * @return posID
     */
    public int getPosID() {
        return posID;
    }
}
