package com.draratro.mexi.orb.client;

import java.net.Socket;
import java.net.SocketAddress;

/**
 * A listener to configure {@link Socket} after opening.
 * 
 */
public interface SocketBinder {

    /**
     * This method is called for every one socket creation, prior to connection. You can bind the
     * given socket to your preferred local address and port using the setting methods of
     * {@link Socket}.
     * 
     * @param socket
     *            the newly created unconnected socket
     * @param destination
     *            the address the socket will connect to
     */
    public void bind(Socket socket, SocketAddress destination);
}
