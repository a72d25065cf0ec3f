/*
 * Bridges an asynchronous callback to a blocking caller. A waiting thread sits in awaitResult or
 * awaitResultWithTimeout on the latch. Callback code meanwhile records an error code and message
 * through one of the setters, and each setter counts the latch down once. After release, a zero
 * code returns normally and any other code is rethrown as ScalarSyncException.
 */
package com.draratro.tvsideview.common.scalar;

import com.draratro.mexi.webapi.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ResultLatch {

    public final CountDownLatch latch;
    /**
     * Starts non-zero, so if the public latch is released without a setter, the await methods
     * still throw.
     */
    public int errorCode = 1;
    public String errorMessage;

    public ResultLatch() {
        this(1);
    }

    /**
     * With a count above one, each setter overwrites the shared code and message, so the last one
     * before release decides the outcome.
     */
    public ResultLatch(int count) {
        latch = new CountDownLatch(count);
    }

    public void awaitResult() throws ScalarSyncException {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new ScalarSyncException(-2);
        }

        if (errorCode != 0) {
            throw new ScalarSyncException(errorCode, errorMessage);
        }
    }

    public void awaitResultWithTimeout(int timeoutMillis) throws ScalarSyncException {
        try {
            // A timeout becomes -3 and an interrupt -2; neither case reads the stored code.
            boolean result = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            if (!result) {
                throw new ScalarSyncException(-3);
            }
        } catch (InterruptedException e) {
            throw new ScalarSyncException(-2);
        }

        if (errorCode != 0) {
            throw new ScalarSyncException(errorCode, errorMessage);
        }
    }

    public int getErrorCode(){
        return errorCode;
    }

    public void setSuccess() {
        errorCode = 0; // none
        latch.countDown();
    }

    public void setErrorCodeOnly(int code) {
        errorCode = code;
        errorMessage = "";
        latch.countDown();
    }

    public void setError(int code, String msg) {
        errorCode = code;
        errorMessage = msg;
        latch.countDown();
    }

    public void setStatus(Status status) {
        errorCode = status.toInt();
        errorMessage = status.toMessage();
        latch.countDown();
    }

}
