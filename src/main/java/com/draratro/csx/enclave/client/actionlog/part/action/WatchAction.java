package com.draratro.csx.enclave.client.actionlog.part.action;

import com.draratro.csx.enclave.client.actionlog.part.ActionPart;
import com.draratro.csx.enclave.client.actionlog.part.ActionPart.ActionTypeId;

/**
 * <p>
 * アクションログ フォーマットの メッセージ要素を構築するクラスをウォッチアクションと呼ぶ。<br>
 * 本クラスは、WatchActionの設計を支援する抽象クラスである。<br>
 * <p>
 *
 * @see ActionPart
 */
public abstract class WatchAction extends ActionPart {

    /**
     * Fixes the action type for every subclass, so none has to set it.
     */
    public WatchAction() {
        setActionTypeId(ActionTypeId.WATCH);
    }

    /**
     * アクション固有のメッセージ要素に動的なバリデートルールを設定する<br>
     * 固定値でバリデートルールが判断できる場合は、フィールド定数またはアノテーションを利用する。<br>
     * ex) このフィールドだけ値を欠損してもOKなど<br>
     * <p>
     *
     * @return true: 整合性保証 / false 整合性保証されない
     */
    @Override
    public final boolean validateMsg() {
        // Always passes, so only annotations and the base checks in Part.validate apply.
        return true;
    }
}
