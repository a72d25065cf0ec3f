package com.draratro.tvsideview.common.remoteaccess;

/**
 * Abstract, so only a subclass can be thrown; it is a checked exception.
 */
public abstract class LegacyVersionException extends Exception {
    private static final long serialVersionUID = -7035191085569916577L;

    /**
     * Constructs a new exception with the specified detail message.
     * 
     * @param detailMessage the detail message for this exception.
     */
    public LegacyVersionException(String detailMessage) {
        super(detailMessage);
    }
}
