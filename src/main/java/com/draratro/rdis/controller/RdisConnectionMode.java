package com.draratro.rdis.controller;

/**
 * How the session is set up with the TV: NORMAL asks for authentication (PIN registration),
 * THROUGH connects without it. Sent as "conn_mode" in the connect request.
 */
public enum RdisConnectionMode {
    NORMAL,
    THROUGH
}
