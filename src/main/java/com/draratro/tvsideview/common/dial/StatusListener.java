/*
 * Callback that receives a changed status as an integer.
 */
package com.draratro.tvsideview.common.dial;

public interface StatusListener {
    void onStatusChanged(int newStatus);
}
