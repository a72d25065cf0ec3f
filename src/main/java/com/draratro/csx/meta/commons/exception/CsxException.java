/*
 * Unchecked exception extending Seasar's SRuntimeException, built from a message id with optional
 * message arguments and an optional cause.
 */
package com.draratro.csx.meta.commons.exception;

import org.seasar.util.exception.SRuntimeException;

public class CsxException extends SRuntimeException {

    /** Version of serialized from. */
    private static final long serialVersionUID = 1L;

    /**
     * A null argument array means the message takes no arguments.
     */
    public CsxException(String messageId) {
        super(messageId, null);
    }

    /**
     * Null arguments, with the cause forwarded.
     */
    public CsxException(String messageId, Throwable cause) {
        super(messageId, null, cause);
    }

    public CsxException(String messageId, Object[] args) {
        super(messageId, args);
    }

    public CsxException(String messageId, Object[] args, Throwable cause) {
        super(messageId, args, cause);
    }
}
