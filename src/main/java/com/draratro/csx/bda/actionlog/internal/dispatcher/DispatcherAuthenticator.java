/*
 * Adapts an AbstractHttpAuthenticator to the HttpAuthenticator interface, which setConfig installs
 * for the "Authorization" type. Each method forwards to the wrapped object. The callback forms
 * first wrap the caller's HttpAuthenticatorCallback in a DispatcherAuthenticatorCallback, so
 * results come back through the type the wrapped authenticator expects.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;
import com.draratro.csx.quiver.core.http.HttpAuthenticator;
import com.draratro.csx.quiver.core.http.HttpAuthenticatorCallback;

import java.util.concurrent.Future;

public class DispatcherAuthenticator implements HttpAuthenticator {

    /**
     * Assigned once here and never changed; a null value would fail on the first call.
     */
    private AbstractHttpAuthenticator mHttpAuthenticator;

    public DispatcherAuthenticator(AbstractHttpAuthenticator httpAuthenticator) {
        super();

        mHttpAuthenticator = httpAuthenticator;
    }

    @Override
    public Future<String> getAuthorization() {
        return mHttpAuthenticator.getAuthorization();
    }

    @Override
    public Future<String> getNewAuthorization() {
        return mHttpAuthenticator.getNewAuthorization();
    }

    @Override
    public Future<String> getAuthorization(@NonNull HttpAuthenticatorCallback callback) {
        // A new wrapper is made per request; the returned Future is the wrapped authenticator's
        // own.
        return mHttpAuthenticator.getAuthorization(new DispatcherAuthenticatorCallback(callback));
    }

    @Override
    public Future<String> getNewAuthorization(@NonNull HttpAuthenticatorCallback callback) {
        return mHttpAuthenticator.getNewAuthorization(new DispatcherAuthenticatorCallback(callback));
    }
}
