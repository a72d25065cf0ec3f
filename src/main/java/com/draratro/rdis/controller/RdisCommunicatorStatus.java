/*
 * Connection states; Rdis compares communicator status integers against these ordinals.
 */
package com.draratro.rdis.controller;

enum RdisCommunicatorStatus {
    INACTIVE,
    CONNECTING,
    CONNECTED,
    ACTIVE,
}
