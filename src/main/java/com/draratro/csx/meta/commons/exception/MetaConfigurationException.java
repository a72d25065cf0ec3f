/*
 * Internal-server exception with no message arguments, built either bare or around a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInternalServerExceptionBase;

public class MetaConfigurationException extends MetaInternalServerExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     *
     * @param cause
     *            Throwable型
     */
    public MetaConfigurationException(Throwable cause) {
        // Null argument array; only the cause is forwarded to the base class.
        super(null, cause);

    }

    /**
     * コンストラクタその2.
     */
    public MetaConfigurationException() {
        super(null);
    }

}
