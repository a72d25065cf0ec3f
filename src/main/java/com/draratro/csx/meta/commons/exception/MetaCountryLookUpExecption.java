/*
 * Internal-server exception with one string message argument and an optional cause, the string
 * wrapped in a one-element array.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInternalServerExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaCountryLookUpExecption extends MetaInternalServerExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     *
     * @param string String
     */
    public MetaCountryLookUpExecption(String string) {
        super(new Object[] {string});

    }

    /**
     *
     * @param string String型
     * @param cause Throwable型
     */
    public MetaCountryLookUpExecption(String string, Throwable cause) {
        // Same single-element array as the one-argument constructor, plus the cause.
        super(new Object[] {string}, cause);

    }

}
