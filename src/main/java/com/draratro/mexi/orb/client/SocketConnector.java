/*
 * Connects a supplied socket to an address, throwing IOException on failure.
 */
package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public interface SocketConnector
{

    public abstract void connect(Socket socket, SocketAddress socketaddress)
        throws IOException;
}
