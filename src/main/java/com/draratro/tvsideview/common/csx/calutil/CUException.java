package com.draratro.tvsideview.common.csx.calutil;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class CUException extends Exception {
    public static final long serialVersionUID = 1L;

    /**
     * Create new CUException with given String message.
     *
     * @param message exception message
     */
    public CUException(final String message) {
        super(message);
    }
}
