package com.draratro.mexi.orb.client;

/**
 * State of a {@link TransportConnection}.
 */
public enum ConnectionState {
    CLOSED,
    OPENING,
    OPENED,
    CLOSING;

    /**
     * Only an opened connection takes requests.
     */
    public boolean isOpen() {
        return this == OPENED;
    }
}
