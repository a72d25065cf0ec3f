/*
 * Invalid-request exception with no message arguments, constructed either bare or with a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInvalidRequestExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaNotAllowedException extends MetaInvalidRequestExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * 例外処理.
     *
     */
    public MetaNotAllowedException() {
        super(null);

    }

    /**
     * 例外処理.
     *
     * @param cause 引数
     */
    public MetaNotAllowedException(Throwable cause) {
        // Null argument array; the cause is forwarded to the base class.
        super(null, cause);

    }

}
