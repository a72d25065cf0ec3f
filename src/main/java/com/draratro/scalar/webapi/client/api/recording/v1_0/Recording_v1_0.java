/*
 * Version-1.0 service object for recording, built from a core, an endpoint and a request listener.
 * It reports version "1.0", its own runtime class, and the name of the package it belongs to,
 * which also holds the recording API classes above.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class Recording_v1_0 extends AbstractVersionService {
    public Recording_v1_0(final ScalarCore core, final String endPoint, final RequestListener listener) {
        super(core, endPoint, listener);
    }

    @Override
    protected String getVersion() {
        return "1.0";
    }

    @Override
    protected Class<?> getMyClass() {
        return getClass();
    }

    @Override
    protected String getApiPackageName() {
        return getClass().getPackage().getName();
    }
}
