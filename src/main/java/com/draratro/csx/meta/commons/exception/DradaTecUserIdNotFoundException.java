/*
 * Invalid-request exception built with no message arguments, with only a cause, or with one string
 * as its sole message argument.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInvalidRequestExceptionBase;

/**
 * Meta内部に定義。
 */
public class DradaTecUserIdNotFoundException extends MetaInvalidRequestExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその1.
     */
    public DradaTecUserIdNotFoundException() {
        // Passes null, so there are no message arguments.
        super(null);

    }

    /**
     * コンストラクタその2.
     *
     * @param cause 引数
     */
    public DradaTecUserIdNotFoundException(Throwable cause) {
        super(null, cause);

    }

    /**
     * コンストラクタ.
     *
     * @param string 引数
     */
    public DradaTecUserIdNotFoundException(String string) {
        // A null string still yields a one-element array.
        super(new Object[] {string});
    }

}
