package com.draratro.mexi.webapi;

/**
 * Close codes of a WebSocket connection (RFC 6455) that the client settings can act on.
 */
public enum WebSocketCloseCode {
    POLICY_VIOLATION(1008),
    UNSUPPORTED_DATA(1003);

    public final int code;

    WebSocketCloseCode(int code) {
        this.code = code;
    }
}
