package com.draratro.csx.ad.internal.exception;

/**
 * This class represents a wrapper of {@link CsxAdError}.
 * <p>
 * It can contain both the original error type {@link CsxAdError} and an underlying exception.
 * 
 */
public class AdException extends Exception {
    /**
     * Public and not final, so callers can reassign it. It stays null when built through the
     * String-only or Throwable-only constructor.
     */
    public CsxAdError error;

    /**
     * CTOR, it will construct an AdException containing the original error.
     * 
     * @param pError original error.
     */
    public AdException(CsxAdError pError) {
        // pError must not be null. It is dereferenced here, before the field is set.
        super(pError.getMessage());
        error = pError;
    }

    /**
     * CTOR, it will construct an AdException containing both the original error and the wrapped exception.
     * 
     * @param pError original error.
     * @param pException the exception it wraps.
     */
    public AdException(CsxAdError pError, Throwable pException) {
        super(pError.getMessage(), pException);
        error = pError;
    }
    
    /**
     * CTOR, it will construct an AdException containing the message and the original error.
     * 
     * @param pMessage the message.
     * @param pError the error.
     */
    public AdException(String pMessage, CsxAdError pError) {
        // The given message replaces the error's own message; pError may be null here.
        super(pMessage);
        error = pError;
    }
    
    /**
     * CTOR, it will construct an AdException containing the message.
     * 
     * @param pMessage the message.
     */
    public AdException(String pMessage) {
        // error stays null, so getError returns null for this form.
        super(pMessage);
    }
    
    /**
     * CTOR, it will construct an AdException wrapping the given exception.
     * 
     * @param pException the exception it wraps.
     */
    public AdException(Throwable pException) {
        // error stays null. The message comes from pException as Throwable defines it.
        super(pException);
    }

    /**
     * Get the original error for details.
     * 
     * @return {@link CsxAdError}
     */
    public CsxAdError getError() {
        // May return null; check before reading its code or message.
        return error;
    }

}
