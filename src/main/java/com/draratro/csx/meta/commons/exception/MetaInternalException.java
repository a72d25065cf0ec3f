/*
 * Internal-server exception with no message arguments, optionally wrapping a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInternalServerExceptionBase;

public class MetaInternalException extends MetaInternalServerExceptionBase {

    private static final long serialVersionUID = 1L;

    public MetaInternalException() {
        super(null);
    }

    public MetaInternalException(Throwable cause) {
        // Passes null arguments and forwards the cause.
        super(null, cause);

    }

}
