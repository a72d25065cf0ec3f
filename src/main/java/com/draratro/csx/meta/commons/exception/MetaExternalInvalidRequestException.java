/*
 * External-service exception built from a message id, a cause, or both; the given id is passed as
 * the sole entry of the argument array.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaExternalServiceExceptionBase;

/**
 * 連携先で生じたエラーをmetaに置き換えて返す.
 */
public class MetaExternalInvalidRequestException extends MetaExternalServiceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその1.
     *
     * @param messageId 引数
     */
    public MetaExternalInvalidRequestException(String messageId) {
        super(new Object[] {messageId});

    }

    /**
     * With only a cause, the argument array is null.
     */
    public MetaExternalInvalidRequestException(Throwable cause) {
        super(null, cause);
    }

    /**
     * コンストラクタその2.
     *
     * @param messageId String型
     * @param cause     Throwable型
     */
    public MetaExternalInvalidRequestException(String messageId, Throwable cause) {
        // Both the one-element array and the cause are forwarded.
        super(new Object[] {messageId}, cause);

    }

}
