/*
 * Wraps the Apache HttpClient SSLSocketFactory so that the socket it made most recently can be
 * closed from outside. Each constructor passes its key and trust stores straight to the parent.
 * Each socket method stores its result in one shared field before returning it. close() shuts that
 * socket and forgets it, so sockets made earlier by the same factory are not reached by close().
 */
package com.draratro.image;

import com.draratro.log.SLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class ClosableSSLSocketFactory extends SSLSocketFactory {

    /**
     * Overwritten by every create or connect call. It is null before the first call and after
     * close().
     */
    private Socket mLastSocket;

    public ClosableSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

    }

    public ClosableSSLSocketFactory(KeyStore keyStore, String keyPassword,
            KeyStore trustStore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super(keyStore, keyPassword, trustStore);
    }

    public ClosableSSLSocketFactory(KeyStore keyStore, String keyPassword)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(keyStore, keyPassword);
    }

    public ClosableSSLSocketFactory(String algorithm,
            KeyStore keystore, String keystorePassword, KeyStore truststore,
            SecureRandom random, HostNameResolver nameResolver)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(algorithm, keystore, keystorePassword, truststore, random,
                nameResolver);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        // Layers a socket over an existing plain socket, and the new socket replaces whatever was
        // tracked before.
        mLastSocket = super.createSocket(socket, host, port, autoClose);
        return mLastSocket;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        mLastSocket = super.connectSocket(socket, host, port, localAddress,
                localPort, params);
        return mLastSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        mLastSocket = super.createSocket();
        return mLastSocket;
    }

    /**
     * Failures while closing are swallowed and printed only in debug builds, so callers never see
     * an exception from here.
     */
    public void close() {
        try {
            if (mLastSocket != null) {
                mLastSocket.close();
            }
        } catch (IOException e) {
            if (SLog.DEBUG)
                e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            if (SLog.DEBUG)
                e.printStackTrace();
        } finally {
            // Runs even when closing failed, so a second close() call does nothing.
            mLastSocket = null;
        }
    }

}
