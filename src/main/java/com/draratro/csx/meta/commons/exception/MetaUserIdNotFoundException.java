/*
 * Internal-resource exception whose single message argument is the given string, with an optional
 * cause forwarded to the base class.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaCsxInternalResourceExceptionBase;

public class MetaUserIdNotFoundException extends MetaCsxInternalResourceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     *
     * @param string String型
     */
    public MetaUserIdNotFoundException(String string) {
        super(new Object[] {string});

    }

    /**
     *
     * @param string String型
     * @param cause Throwable型
     */
    public MetaUserIdNotFoundException(String string, Throwable cause) {

        // Same one-element argument array as the single-argument constructor, plus the cause.
        super(new Object[] {string}, cause);
    }
}
