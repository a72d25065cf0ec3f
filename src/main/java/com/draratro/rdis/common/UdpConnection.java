/*
 * Keeps one connected DatagramSocket: connect binds an ephemeral local port and fixes the peer,
 * write sends each array as a single datagram, and disconnect closes the socket. The volatile
 * field is read once into a local, so a concurrent disconnect cannot null it partway through a
 * write.
 */
package com.draratro.rdis.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * The UDP link of a session: each write is one datagram to the connected host and port.
 */
public class UdpConnection {

    private static final String TAG = UdpConnection.class.getSimpleName();

    private volatile DatagramSocket mSocket;

    public boolean connect(String host, int port) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(host, port));
            mSocket = socket;
            return true;
        } catch (SocketException e) {
            // socket is still null when the DatagramSocket constructor itself threw, so close is
            // skipped then.
            if (socket != null) {
                socket.close();
            }
            Dbg.e(TAG, "connect failed: " + host + ":" + port + " " + e);
            return false;
        }
    }

    public void write(byte[] data) throws IOException {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            throw new IOException("not connected");
        }
        socket.send(new DatagramPacket(data, data.length));
    }

    public void disconnect() {
        DatagramSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }
}
