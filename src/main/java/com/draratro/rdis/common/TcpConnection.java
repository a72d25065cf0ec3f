/*
 * Holds one TCP socket and its two streams for a session: connect opens them, write and read use
 * them, and disconnect closes the socket. A non-null mSocket marks the connected state, and
 * connect sets it only after both streams are obtained.
 */
package com.draratro.rdis.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link of a session. read() blocks until the whole count has arrived; it returns null
 * when the peer has closed the stream first.
 */
public class TcpConnection {

    private static final String TAG = TcpConnection.class.getSimpleName();

    /**
     * Connect waits at most five seconds for the handshake before failing.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private volatile Socket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;

    public boolean connect(String host, int port) {
        Socket socket = new Socket();
        try {
            // Turns off Nagle's algorithm so small writes are sent at once instead of being
            // batched.
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            mInput = socket.getInputStream();
            mOutput = socket.getOutputStream();
            mSocket = socket;
            return true;
        } catch (IOException e) {
            // On failure the unconnected socket is closed so it does not leak, and the caller gets
            // false instead of an exception.
            try {
                socket.close();
            } catch (IOException closeError) {
                Dbg.printStackTrace(closeError);
            }
            Dbg.e(TAG, "connect failed: " + host + ":" + port + " " + e);
            return false;
        }
    }

    public void write(byte[] data) throws IOException {
        if (mSocket == null) {
            throw new IOException("not connected");
        }
        mOutput.write(data);
        mOutput.flush();
    }

    public byte[] read(int length) throws IOException {
        if (mSocket == null) {
            throw new IOException("not connected");
        }
        byte[] buffer = new byte[length];
        int offset = 0;
        // One stream read may return fewer bytes than asked, so the loop repeats; for example, a
        // length of 10 that arrives as 4 and then 6 bytes takes two passes.
        while (offset < length) {
            int n = mInput.read(buffer, offset, length - offset);
            if (n < 0) {
                return null;
            }
            offset += n;
        }
        return buffer;
    }

    /**
     * Closing the socket also ends a read blocked on another thread.
     */
    public void disconnect() {
        Socket socket = mSocket;
        // Cleared before closing, so any later write or read throws "not connected".
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Dbg.printStackTrace(e);
            }
        }
    }
}
