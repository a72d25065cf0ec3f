/*
 * Wraps an existing SSLSocket and forwards every overridden SSLSocket and Socket method to it, so
 * the wrapper behaves like the socket it holds. Subclasses extend it, override single methods, and
 * reach the real socket through mDelegate; StrictSSLSocketFactory.StrictSSLSocket does this for
 * setEnabledProtocols. Connection state, streams, options and the handshake all live in the
 * delegate. The wrapper's own base socket is never bound or connected by this class. Any SSLSocket
 * method not overridden here is inherited rather than forwarded.
 */
package com.draratro.csx.enclave.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * This is delegate class of SSLSocket.
 * This is just delegating their behaviors to the real SSLSocket.
 * Using as super class to override some methods.
 */
public class DelegateSSLSocket extends SSLSocket {
    /**
     * The wrapped socket that receives every call. It is protected so subclasses can query it
     * directly and bypass their own overrides, as StrictSSLSocket does when it reads the currently
     * enabled protocols.
     */
    protected final SSLSocket mDelegate;

    /**
     * Package-private, so only classes in this package can wrap a socket. The implicit call to
     * SSLSocket's no-argument constructor creates a base socket that stays unconnected. No null
     * check is made, so a null delegate fails with NullPointerException only on the first
     * forwarded call.
     */
    DelegateSSLSocket(final SSLSocket delegate) {
        mDelegate = delegate;
    }

    /**
     * Cipher-suite and protocol lists are returned exactly as the delegate gives them; nothing is
     * filtered at this level.
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return mDelegate.getEnabledCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(final String[] suites) {
        mDelegate.setEnabledCipherSuites(suites);
    }

    @Override
    public String[] getSupportedProtocols() {
        return mDelegate.getSupportedProtocols();
    }

    @Override
    public String[] getEnabledProtocols() {
        return mDelegate.getEnabledProtocols();
    }

    /**
     * Overridden by StrictSSLSocket, which calls this through super to pass its adjusted list on
     * to the delegate.
     */
    @Override
    public void setEnabledProtocols(final String[] protocols) {
        mDelegate.setEnabledProtocols(protocols);
    }

    @Override
    public SSLSession getSession() {
        return mDelegate.getSession();
    }

    @Override
    public void addHandshakeCompletedListener(final HandshakeCompletedListener listener) {
        mDelegate.addHandshakeCompletedListener(listener);
    }

    @Override
    public void removeHandshakeCompletedListener(final HandshakeCompletedListener listener) {
        mDelegate.removeHandshakeCompletedListener(listener);
    }

    /**
     * Runs the handshake on the delegate; its outcome is then visible through getSession, which
     * also reads from the delegate.
     */
    @Override
    public void startHandshake() throws IOException {
        mDelegate.startHandshake();
    }

    @Override
    public void setUseClientMode(final boolean mode) {
        mDelegate.setUseClientMode(mode);
    }

    @Override
    public boolean getUseClientMode() {
        return mDelegate.getUseClientMode();
    }

    @Override
    public void setNeedClientAuth(final boolean need) {
        mDelegate.setNeedClientAuth(need);
    }

    @Override
    public void setWantClientAuth(final boolean want) {
        mDelegate.setWantClientAuth(want);
    }

    @Override
    public boolean getNeedClientAuth() {
        return mDelegate.getNeedClientAuth();
    }

    @Override
    public boolean getWantClientAuth() {
        return mDelegate.getWantClientAuth();
    }

    @Override
    public void setEnableSessionCreation(final boolean flag) {
        mDelegate.setEnableSessionCreation(flag);
    }

    @Override
    public boolean getEnableSessionCreation() {
        return mDelegate.getEnableSessionCreation();
    }

    @Override
    public void bind(final SocketAddress localAddr) throws IOException {
        mDelegate.bind(localAddr);
    }

    /**
     * The synchronized modifier takes this wrapper's monitor, not the delegate's. Closing the
     * wrapper closes the real socket and with it the streams obtained from getInputStream and
     * getOutputStream.
     */
    @Override
    public synchronized void close() throws IOException {
        mDelegate.close();
    }

    @Override
    public void connect(final SocketAddress remoteAddr) throws IOException {
        mDelegate.connect(remoteAddr);
    }

    /**
     * The timeout in milliseconds is passed through unchanged, so zero keeps Socket's meaning of
     * no timeout.
     */
    @Override
    public void connect(final SocketAddress remoteAddr, final int timeout) throws IOException {
        mDelegate.connect(remoteAddr, timeout);
    }

    @Override
    public SocketChannel getChannel() {
        return mDelegate.getChannel();
    }

    @Override
    public InetAddress getInetAddress() {
        return mDelegate.getInetAddress();
    }

    /**
     * Returns the delegate's own streams, so reads and writes go straight to the real socket and
     * never pass through this wrapper.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return mDelegate.getInputStream();
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return mDelegate.getKeepAlive();
    }

    @Override
    public InetAddress getLocalAddress() {
        return mDelegate.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return mDelegate.getLocalPort();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return mDelegate.getLocalSocketAddress();
    }

    @Override
    public boolean getOOBInline() throws SocketException {
        return mDelegate.getOOBInline();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mDelegate.getOutputStream();
    }

    @Override
    public int getPort() {
        return mDelegate.getPort();
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return mDelegate.getReceiveBufferSize();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return mDelegate.getRemoteSocketAddress();
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return mDelegate.getReuseAddress();
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return mDelegate.getSendBufferSize();
    }

    @Override
    public int getSoLinger() throws SocketException {
        return mDelegate.getSoLinger();
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return mDelegate.getSoTimeout();
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return mDelegate.getTcpNoDelay();
    }

    @Override
    public int getTrafficClass() throws SocketException {
        return mDelegate.getTrafficClass();
    }

    /**
     * isBound, isConnected and isClosed report the delegate's state, since the delegate is the
     * only socket this class ever binds or connects.
     */
    @Override
    public boolean isBound() {
        return mDelegate.isBound();
    }

    @Override
    public boolean isClosed() {
        return mDelegate.isClosed();
    }

    @Override
    public boolean isConnected() {
        return mDelegate.isConnected();
    }

    @Override
    public boolean isInputShutdown() {
        return mDelegate.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return mDelegate.isOutputShutdown();
    }

    @Override
    public void sendUrgentData(final int value) throws IOException {
        mDelegate.sendUrgentData(value);
    }

    @Override
    public void setKeepAlive(final boolean keepAlive) throws SocketException {
        mDelegate.setKeepAlive(keepAlive);
    }

    @Override
    public void setOOBInline(final boolean oobinline) throws SocketException {
        mDelegate.setOOBInline(oobinline);
    }

    @Override
    public void setPerformancePreferences(final int connectionTime, final int latency, final int bandwidth) {
        mDelegate.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    @Override
    public synchronized void setReceiveBufferSize(final int size) throws SocketException {
        mDelegate.setReceiveBufferSize(size);
    }

    @Override
    public void setReuseAddress(final boolean reuse) throws SocketException {
        mDelegate.setReuseAddress(reuse);
    }

    @Override
    public synchronized void setSendBufferSize(final int size) throws SocketException {
        mDelegate.setSendBufferSize(size);
    }

    @Override
    public void setSoLinger(final boolean on, final int timeout) throws SocketException {
        mDelegate.setSoLinger(on, timeout);
    }

    @Override
    public synchronized void setSoTimeout(final int timeout) throws SocketException {
        mDelegate.setSoTimeout(timeout);
    }

    @Override
    public void setTcpNoDelay(final boolean on) throws SocketException {
        mDelegate.setTcpNoDelay(on);
    }

    @Override
    public void setTrafficClass(final int value) throws SocketException {
        mDelegate.setTrafficClass(value);
    }

    @Override
    public void shutdownInput() throws IOException {
        mDelegate.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        mDelegate.shutdownOutput();
    }

    /**
     * Logs and debug output show the delegate's description, so a wrapped socket looks the same as
     * the bare one there.
     */
    @Override
    public String toString() {
        return mDelegate.toString();
    }

    /**
     * Another wrapper is compared by its delegate, so the delegate's rule decides the result.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj == this || (obj instanceof DelegateSSLSocket
                && mDelegate.equals(((DelegateSSLSocket) obj).mDelegate));
    }

    /**
     * Hashes the delegate so that two wrappers that are equal under equals share a hash code. A
     * wrapper is still not equal to its bare delegate, because equals requires the other object to
     * be a DelegateSSLSocket.
     */
    @Override
    public int hashCode() {
        return mDelegate.hashCode();
    }
}
