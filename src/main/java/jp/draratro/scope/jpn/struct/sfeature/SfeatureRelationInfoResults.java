/*
 * A plain list of relation records for a single word, with no behaviour beyond ArrayList.
 */
package jp.draratro.scope.jpn.struct.sfeature;

import java.util.ArrayList;

/**
 * SfeatureGetRelationメソッドの出力データ構造体
 * （1単語分）
 *
 */
public final class SfeatureRelationInfoResults extends ArrayList<SfeatureRelationInfo> {
    private static final long serialVersionUID = 1L;
}
