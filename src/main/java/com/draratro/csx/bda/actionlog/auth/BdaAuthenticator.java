package com.draratro.csx.bda.actionlog.auth;

/**
 * Authenticates the requests of the action log library; the type names the header it sets.
 */
public interface BdaAuthenticator {
    String getType();
}
