/*
 * Internal-resource exception with no message arguments, built bare or wrapping a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaCsxInternalResourceExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaObjectLockedException extends MetaCsxInternalResourceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * 例外処理.
     */
    public MetaObjectLockedException() {
        super(null);

    }

    /**
     *
     * @param cause Throwable型
     */
    public MetaObjectLockedException(Throwable cause) {
        // Passes a null argument array together with the cause.
        super(null, cause);

    }

}
