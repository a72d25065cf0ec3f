/*
 * External-service exception with no message arguments, constructed bare or wrapping the cause
 * that triggered it.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaExternalServiceExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaExternalInvalidResponseException extends MetaExternalServiceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその1.
     */
    public MetaExternalInvalidResponseException() {
        super(null);

    }

    /**
     * コンストラクタその2.
     *
     * @param cause Throwable型
     */
    public MetaExternalInvalidResponseException(Throwable cause) {
        // Null argument array, with the cause forwarded for chaining.
        super(null, cause);

    }

}
