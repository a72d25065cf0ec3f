/*
 * A read-only record for one related word: the kind of ID it carries, the ID itself, the relation
 * type as an enum, and integer cost and probability values. No setter or constructor appears, so
 * the enums stay null and the numbers stay zero unless they are filled by other means.
 */
package jp.draratro.scope.jpn.struct.sfeature;

import jp.draratro.scope.jpn.def.EnumRelationType;
import jp.draratro.scope.jpn.def.EnumSfeatureIdType;

/**
 * SfeatureGetRelationメソッドの出力データ構造体
 *
 */
public final class SfeatureRelationInfo {
    /** 関連語ID種別 */
    private EnumSfeatureIdType idType;
    /** 関連語ID */
    private long id;
    /** 関連種別 */
    private EnumRelationType relationType;
    /** 関連語コスト */
    private int cost;
    /** 単語連接確率 */
    private int probability;

    /**
     * @return idType
     */
    public EnumSfeatureIdType getIdType() {
        // This can be null, because nothing in this class assigns it.
        return idType;
    }

    /**
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * @return relationType
     */
    public EnumRelationType getRelationType() {
        return relationType;
    }

    /**
     * @return cost
     */
    public int getCost() {
        return cost;
    }

    /**
     * @return probability
     */
    public int getProbability() {
        return probability;
    }
}
