/*
 * Bridges the two callback interfaces by passing each onComplete result, error and token alike,
 * unchanged to the wrapped HttpAuthenticatorCallback.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticatorCallback;
import com.draratro.csx.quiver.core.http.HttpAuthenticatorCallback;

public class DispatcherAuthenticatorCallback implements BdaAuthenticatorCallback {

    private final HttpAuthenticatorCallback mCallback;

    public DispatcherAuthenticatorCallback(@NonNull HttpAuthenticatorCallback httpAuthenticatorCallback) {
        mCallback = httpAuthenticatorCallback;
    }

    @Override
    public void onComplete(Exception e, String token) {
        mCallback.onComplete(e, token);
    }
}
