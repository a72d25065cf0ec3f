/*
 * Internal-server exception with no message arguments, constructed bare or around a cause.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInternalServerExceptionBase;

/**
 * 例外の処理.
 */
public class MetaUnderMaintenanceException extends MetaInternalServerExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * 例外処理.
     */
    public MetaUnderMaintenanceException() {
        super(null);

    }

    /**
     * 例外処理.
     * @param cause 引数
     */
    public MetaUnderMaintenanceException(Throwable cause) {
        // The argument array stays null while the cause is forwarded.
        super(null, cause);

    }

}
