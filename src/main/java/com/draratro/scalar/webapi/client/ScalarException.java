package com.draratro.scalar.webapi.client;

/**
 * A failed request with its result code (see {@link BaseListener#onFailure(int)}).
 */
public class ScalarException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int resultCode;

    public ScalarException(int resultCode) {
        super("result code " + resultCode);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
