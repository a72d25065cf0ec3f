/*
 * Invalid-request exception carrying one string message argument and an optional cause, with each
 * constructor wrapping the string in a one-element array.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInvalidRequestExceptionBase;

public class MetaChannelNotFoundException extends MetaInvalidRequestExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     *
     * @param string String
     */
    public MetaChannelNotFoundException(String string) {
        // A null string still produces a one-element array.
        super(new Object[] {string});

    }

    /**
     *
     * @param string String型
     * @param cause Throwable
     */
    public MetaChannelNotFoundException(String string, Throwable cause) {
        super(new Object[] {string}, cause);

    }

}
