/*
 * Static check of a mandatory rule: a null value fails only when the value is required.
 */
package com.draratro.csx.bda.actionlog.format.internal;

/** コンテントからのバリデーションです */
public final class ActionLogValidator {

    /**
     * 必須の場合にnullでないかをチェックします。
     */
    public static boolean validateMandatory(boolean mandatory, Object object) {
        return !mandatory || object != null;
    }
}
