/*
 * Play action base that fixes the action type to PLAY and adds one Msg field, Type. Type is a
 * string stored under the key "Type" and tagged with Msg index 1.
 */
package com.draratro.csx.enclave.client.actionlog.part.action;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.ActionPart;
import com.draratro.csx.enclave.client.actionlog.part.ActionPart.ActionTypeId;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * <p>
 * アクションログ フォーマットの メッセージ要素を構築するクラスをプレイアクションと呼ぶ。<br>
 * 本クラスは、PlayActionの設計を支援する抽象クラスである。<br>
 * <p>
 *
 * @see ActionPart
 */
public abstract class PlayAction extends ActionPart {

    /** タイプ */
    private static final String TYPE = "Type";

    public PlayAction() {
        setActionTypeId(ActionTypeId.PLAY);
    }

    public final void setType(String type) {
        // Replaces any earlier Type; a null argument is stored as a null value, which HashMap
        // accepts.
        putMsg(TYPE, type);
    }

    /**
     * The regex allows 0 to 64 characters from space through tilde: "Live Show" matches, while a
     * tab or a 65-character string does not.
     */
    @TSVMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,64}$")
    public final String getType() {
        return ActionLogCaster.object2String(getMsg(TYPE));
    }

    /**
     * アクション固有のメッセージ要素に動的なバリデートルールを設定する<br>
     * 固定値でバリデートルールが判断できる場合は、フィールド定数またはアノテーションを利用する。<br>
     * ex) このフィールドだけ値を欠損してもOKなど<br>
     *
     * @return true: 整合性保証 / false 整合性保証されない
     */
    @Override
    public final boolean validateMsg() {
        return true;
    }

}
