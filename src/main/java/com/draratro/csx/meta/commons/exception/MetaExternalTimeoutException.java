/*
 * External-service exception with no message arguments, created bare or wrapping a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaExternalServiceExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaExternalTimeoutException extends MetaExternalServiceExceptionBase {
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその1.
     */
    public MetaExternalTimeoutException() {
        super(null);

    }

    /**
     * コンストラクタその2.
     *
     * @param cause 引数
     */
    public MetaExternalTimeoutException(Throwable cause) {
        // Null argument array plus the cause that led to this exception.
        super(null, cause);
    }

}
