/*
 * Records a retrieval outcome as two optional strings, result and status, each with a declared
 * length bound and a setter that assigns without checks.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsRetrieveAction {

    @Restriction(max = RESULT_MAX_LENGTH, min = RESULT_MIN_LENGTH)
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    @Restriction(max = STATUS_MAX_LENGTH, min = STATUS_MIN_LENGTH)
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Result and status each take 1 to 128 characters, so an empty string falls below both bounds.
     */
    public static final int RESULT_MAX_LENGTH      = 128;
    public static final int RESULT_MIN_LENGTH      = 1;
    public static final int STATUS_MAX_LENGTH      = 128;
    public static final int STATUS_MIN_LENGTH      = 1;

    private String result = null;
    private String status = null;
}
