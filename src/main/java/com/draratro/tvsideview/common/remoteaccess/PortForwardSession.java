/*
 * Immutable record of one PortForward session: the constructor takes all eleven values and stores
 * each in a public final field, with no checks and no derived state.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * Represents the state of a PortForward session.
 */
public class PortForwardSession {
    public final String deviceId;
    public final String appName;
    public final ConnectionType connectionType;
    public final PortForwardState forwardState;
    public final long expireTime;
    public final String remoteAddr;
    public final long remotePort;
    public final String description;
    public final long bindPort;
    public final String bindAddr;
    public final CryptType cryptType;

    /**
     * Parameter order differs from field order: expireTime comes fifth, straight after
     * forwardState, and connType fills connectionType, so match calls to this list and not to the
     * field list.
     */
    public PortForwardSession(String deviceId, String appName, ConnectionType connType, PortForwardState forwardState, long expireTime,
                       String remoteAddr, long remotePort, String description, long bindPort, String bindAddr, CryptType cryptType) {
        this.deviceId = deviceId;
        this.appName = appName;
        this.connectionType = connType;
        this.forwardState = forwardState;
        this.remoteAddr = remoteAddr;
        this.remotePort = remotePort;
        this.description = description;
        this.bindPort = bindPort;
        this.expireTime = expireTime;
        this.bindAddr = bindAddr;
        this.cryptType = cryptType;
    }
}
