/*
 * Invalid-request exception with no message arguments: both constructors pass null as the argument
 * array, and one also passes a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInvalidRequestExceptionBase;

/**
 * Meta系内部に定義.
 */
public class MetaChannelNotDeleteException extends MetaInvalidRequestExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその1.
     */
    public MetaChannelNotDeleteException() {
        super(null);

    }

    /**
     * コンストラクタその2.
     *
     * @param cause 引数
     */
    public MetaChannelNotDeleteException(Throwable cause) {
        // Forwards the cause with the same null argument array.
        super(null, cause);

    }

}
