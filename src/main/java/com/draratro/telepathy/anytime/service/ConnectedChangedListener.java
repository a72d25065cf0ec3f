package com.draratro.telepathy.anytime.service;

/**
 * A pair of callbacks: one for when connectivity flips, and one for when network details change
 * while the device stays connected.
 */
public interface ConnectedChangedListener {
    void onConnectedChanged(boolean isConnected);
    void onStateChanged();
}
