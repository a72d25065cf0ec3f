/*
 * Unchecked exception built from a message id, with optional message arguments and an optional
 * cause, each handed unchanged to CsxException.
 */
package com.draratro.csx.meta.commons.exception;

public class CsxExNetworkException extends CsxException {

    private static final long serialVersionUID = 1L;

    public CsxExNetworkException(String errorMessageId) {
        super(errorMessageId);
    }

    /**
     * No message arguments are passed here, only the id and the cause.
     */
    public CsxExNetworkException(String errorMessageId, Throwable cause) {
        super(errorMessageId, null, cause);
    }

    public CsxExNetworkException(String errorMessageId, Object[] args) {
        super(errorMessageId, args);
    }

    public CsxExNetworkException(String errorMessageId, Object[] args, Throwable cause) {
        super(errorMessageId, args, cause);
    }
}
