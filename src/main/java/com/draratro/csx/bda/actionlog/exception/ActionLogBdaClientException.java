/*
 * Unchecked exception for BdaClient failures, so callers need not declare it. Its three
 * constructors pass a message, a cause, or both straight to RuntimeException.
 */
package com.draratro.csx.bda.actionlog.exception;

/**
 * BdaClient で投げられる実行時例外。
 */

public class ActionLogBdaClientException extends RuntimeException {
    public ActionLogBdaClientException(String detailMessage) {
        super(detailMessage);
    }

    public ActionLogBdaClientException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ActionLogBdaClientException(Throwable throwable) {
        super(throwable);
    }
}
