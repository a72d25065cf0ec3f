package com.draratro.epg;

import java.io.IOException;

/**
 * Thrown to indicate a general EPG operations related exception.
 */
public class EpgException extends IOException {

    /**
     * Extends IOException so that EPG failures travel the same checked path as I/O errors. Code
     * that catches IOException also catches these.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see java.lang.Exception#Exception()
     */
    public EpgException() {
    }

    /**
     * @see java.lang.Exception#Exception(String)
     */
    public EpgException(String message) {
        super(message);
    }

    /**
     * @see java.lang.Exception#Exception(Throwable)
     */
    public EpgException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @see java.lang.Exception#Exception(String,Throwable)
     */
    public EpgException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
