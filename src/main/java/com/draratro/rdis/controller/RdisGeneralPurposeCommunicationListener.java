package com.draratro.rdis.controller;

/**
 * Receives the name/value pairs the TV sends over the general purpose channel of a session.
 */
public interface RdisGeneralPurposeCommunicationListener {

    void recvData(String name, String value);
}
