/*
 * Pairs a result message with a status code. The no-argument constructor gives a null message and
 * the Unknown status.
 */
package com.draratro.tvsideview.common.ircc;

public class IrccResult {

    public String message = null;

    public StatusCode status = StatusCode.Unknown;

    public IrccResult() {
        this(null, StatusCode.Unknown);
    }

    public IrccResult(String message, StatusCode status) {
        this.message = message;
        this.status = status;
    }
}
