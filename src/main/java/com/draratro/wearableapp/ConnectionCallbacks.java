/*
 * Contract through which WearRemoteManager passes each client connection event to its listeners,
 * with one method per event.
 */
package com.draratro.wearableapp;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionCallbacks {
    void onConnectionSuspended(int cause);
    void onConnected(Bundle connectionHint);
    void onConnectionFailed(ConnectionResult result);
}
