/*
 * Receives the timeoutSec value the server returns after a connection mode change.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface SetConnectionMode$ConnectionModeListener extends BaseListener {
    void onCompleted(int timeoutSec);
}
