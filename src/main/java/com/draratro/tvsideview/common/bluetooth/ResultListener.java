/*
 * Generic one-method callback that receives a single result value of type R.
 */
package com.draratro.tvsideview.common.bluetooth;

public interface ResultListener<R> {
    void onResult(R r);
}
