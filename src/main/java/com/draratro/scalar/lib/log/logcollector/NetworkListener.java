/*
 * Callback interface with one method, onConnected, for code notified of a network connection.
 */
package com.draratro.scalar.lib.log.logcollector;

public interface NetworkListener {
    public void onConnected();
}
