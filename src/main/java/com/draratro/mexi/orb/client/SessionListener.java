package com.draratro.mexi.orb.client;

/**
 * Session callbacks. Each one receives the client whose session changed.
 */
public interface SessionListener {

    /**
     * Called when the connection is opened.
     */
    public void onSessionOpened(OrbClient client);

    /**
     * Called when the connection is closed.
     */
    public void onSessionClosed(OrbClient client);

}
