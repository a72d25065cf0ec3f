package com.draratro.csx.bda.actionlog.auth;

/**
 * Receives the authorization text once it is known, or the exception that prevented it.
 */
public interface BdaAuthenticatorCallback {
    void onComplete(Exception e, String token);
}
