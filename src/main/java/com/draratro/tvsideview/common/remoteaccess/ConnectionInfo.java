package com.draratro.tvsideview.common.remoteaccess;

/**
 * Connection state of one device in the DLNA proxy's connection pool, as returned by
 * GetConnectionState.
 */
public class ConnectionInfo {

    /** Device ID of the connected device. */
    public final String address;

    public final ConnectionStage stage;

    /** Null when the response carries no connection type for this entry. */
    public final ConnectionType type;

    public ConnectionInfo(String address, ConnectionStage stage, ConnectionType type) {
        this.address = address;
        this.stage = stage;
        this.type = type;
    }
}
