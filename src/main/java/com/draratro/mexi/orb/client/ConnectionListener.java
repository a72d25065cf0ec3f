package com.draratro.mexi.orb.client;

/**
 * AbstractOrbClient calls onOpen from notifyOpen. It calls onClose from onDisconnect, after every
 * pending request has been failed and cleared.
 */
public interface ConnectionListener {

    /**
     * Called when the connection is opened.
     *
     */
    public void onOpen();

    /**
     * Called when the connection is closed.
     */
    public void onClose();
}
