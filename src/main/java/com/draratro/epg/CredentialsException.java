package com.draratro.epg;

/**
 * Thrown to indicate error when accessing credentials (CSX tokens).
 */
public class CredentialsException extends EpgException {

    private static final long serialVersionUID = 1L;

    /**
     * @see java.lang.Exception#Exception()
     */
    public CredentialsException() {
        // Because this is an EpgException, and so an IOException, any IOException handler also
        // catches it. Without a message, the cause is taken to be missing authorization.
        super("authorization required");
    }

    /**
     * @see java.lang.Exception#Exception(String)
     */
    public CredentialsException(String message) {
        super(message);
    }

    /**
     * @see java.lang.Exception#Exception(Throwable)
     */
    public CredentialsException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @see java.lang.Exception#Exception(String,Throwable)
     */
    public CredentialsException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
