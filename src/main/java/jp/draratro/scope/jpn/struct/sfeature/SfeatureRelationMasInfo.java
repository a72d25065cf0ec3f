/*
 * A read-only description of one relation kind: its numeric ID and name, the ID of its paired
 * relation, and flags for inclusion and case relations. Unlike its sibling records, the class is
 * not final, and both booleans default to false.
 */
package jp.draratro.scope.jpn.struct.sfeature;

/**
 * 組み込み特徴語関連辞書から取得してきた
 * 関連語の関連種別数分だけインスタンスを生成する
 *
 */
public class SfeatureRelationMasInfo {
    /** 関連ID */
    private int relationID;
    /** 関連種別 */
    private String relationName;
    /** 関連種別の反対語 */
    private int pairRelationID;
    /** 包含関係を示すかどうかのフラグ */
    private boolean hyperFlg;
    /** 格関係フラグ */
    private boolean caseFlg;

    /**
     * @return relationID
     */
    public int getRelationID() {
        return relationID;
    }

    /**
     * @return relationName
     */
    public String getRelationName() {
        return relationName;
    }

    /**
     * @return pairRelationID
     */
    public int getPairRelationID() {
        // This is an int ID to match against relationID of other entries, not a reference to
        // another object.
        return pairRelationID;
    }

    /**
     * @return hyperFlg
     */
    public boolean isHyperFlg() {
        return hyperFlg;
    }

    /**
     * @return caseFlg
     */
    public boolean isCaseFlg() {
        return caseFlg;
    }
}
