/*
 * Callback that delivers a batch of MethodType values at once through onBatch, extending
 * StatusCallback.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.orb.client.common.MethodType;
import com.draratro.mexi.orb.client.common.StatusCallback;

abstract public interface BatchListener extends StatusCallback {

    abstract public void onBatch(MethodType[] types);

}
