/*
 * Internal-resource exception, created either with no message arguments or with one string
 * argument and a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInternalResourceExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaDataNotFoundException extends MetaInternalResourceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその2.
     */
    public MetaDataNotFoundException() {
        super(null);

    }

    /**
    *
    * @param string String型
    * @param cause  Throwable型
    */
    public MetaDataNotFoundException(String string, Throwable cause) {
        // The String array holds the single message argument.
        super(new String[] { string }, cause);

    }
}
