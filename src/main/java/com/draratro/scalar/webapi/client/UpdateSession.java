package com.draratro.scalar.webapi.client;

/**
 * An API whose response sets the session cookie of the following requests.
 */
public interface UpdateSession {
}
