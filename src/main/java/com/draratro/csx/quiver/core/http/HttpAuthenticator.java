package com.draratro.csx.quiver.core.http;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Gives the Authorization header text of the requests; the new forms ask for a fresh one after
 * the server refused the current one.
 */
public interface HttpAuthenticator {

    Future<String> getAuthorization();

    Future<String> getNewAuthorization();

    Future<String> getAuthorization(@NonNull HttpAuthenticatorCallback callback);

    Future<String> getNewAuthorization(@NonNull HttpAuthenticatorCallback callback);
}
