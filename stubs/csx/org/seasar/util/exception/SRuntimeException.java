package org.seasar.util.exception;

import java.util.Arrays;

/**
 * Stand-in for the unserved Seasar s2util class: a runtime exception made from a message code
 * and its arguments. The message is the code followed by the arguments.
 */
public class SRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SRuntimeException(final String messageCode, final Object[] args) {
        this(messageCode, args, null);
    }

    public SRuntimeException(final String messageCode, final Object[] args, final Throwable cause) {
        super(args == null ? messageCode : messageCode + " " + Arrays.toString(args), cause);
    }
}
