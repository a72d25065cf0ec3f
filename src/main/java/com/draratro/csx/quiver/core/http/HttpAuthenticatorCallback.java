package com.draratro.csx.quiver.core.http;

/**
 * Receives the authorization text once it is known, or the exception that prevented it.
 */
public interface HttpAuthenticatorCallback {
    void onComplete(Exception e, String token);
}
