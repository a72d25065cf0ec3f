/*
 * Callback for the result code of an operation on a named app.
 */
package com.draratro.tvsideview.common.dial;

public interface ResultListener {
    void onResult(String appName, ResultCode code);
}
