/*
 * Extends Callback2 with one method that receives BroadcastInfo for a session.
 */
package app.callbacks;

import app.model2.BroadcastInfo;

import app.callbacks.Callback2;

public interface SessionCallback extends Callback2 {
    void onSession(final BroadcastInfo broadcastInfo);
}
