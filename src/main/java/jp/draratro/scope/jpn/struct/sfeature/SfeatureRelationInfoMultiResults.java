/*
 * An outer list whose elements are per-word relation lists, adding nothing to ArrayList.
 */
package jp.draratro.scope.jpn.struct.sfeature;

import java.util.ArrayList;

/**
 * SfeatureGetMultiRelationsメソッドの出力データ構造体
 * （複数単語分）
 *
 */
public final class SfeatureRelationInfoMultiResults extends ArrayList<SfeatureRelationInfoMulti> {
    private static final long serialVersionUID = 1L;
}
