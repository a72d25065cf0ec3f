package com.draratro.tvsideview.common.deliveryagent;

/**
 * Exception carrying an optional status code.
 */
public class DeliveryAgentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only the status-code constructor sets this; every other constructor leaves it 0, not
     * UNKNOWN_ERROR.
     */
    private int mStatusCode;

    public static final int UNKNOWN_ERROR = -1;

    public static final int NETWORK_ERROR = 100;
    public static final int JSON_ERROR = 101;

    /**
     * These two values equal the HTTP status numbers for not found and bad request.
     */
    public static final int NO_RESULTS_ERROR = 404;
    public static final int INVALID_PARAM_ERROR = 400;

    /**
     * Constructor
     */
    public DeliveryAgentException() {
        super();
    }

    /**
     * Constructor with message
     */
    public DeliveryAgentException(final String theMsg) {
        super(theMsg);
    }

    /**
     * Constructor with status code and error message
     */
    public DeliveryAgentException(final int theStatusCode, final String theErrorMsg) {
        super(theErrorMsg);
        mStatusCode = theStatusCode;
    }

    /**
     * Constructor with cause
     */
    public DeliveryAgentException(final Throwable theCause) {
        super(theCause);
    }

    /**
     * Constructor with message and cause
     */
    public DeliveryAgentException(final String theMsg, final Throwable theCause) {
        super(theMsg, theCause);
    }

    
    /**
     * Returns the status code.
     * 
     * @return status code.
     */
    public int getStatusCode() {
        // Returns 0 both when no code was given and when 0 was passed explicitly.
        return mStatusCode;
    }
}
