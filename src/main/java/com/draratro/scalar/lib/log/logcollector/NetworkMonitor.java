/*
 * Base class for network monitors: it stores the listener passed at construction and a test URL
 * set later, and leaves status checks, start, stop and close to subclasses.
 */
package com.draratro.scalar.lib.log.logcollector;

public abstract class NetworkMonitor {
    public NetworkListener             networkListener;
    protected String                   testURL;

    protected NetworkMonitor (final NetworkListener listener) {
        networkListener = listener;
    }

    public void setTestURL (final String URL) {
        testURL = URL;
    }

    public abstract boolean getNetworkStatus ();

    public abstract boolean start ();

    public abstract boolean stop ();

    public abstract void close ();
}
