/*
 * Shared base for the recording calls in this package: it fixes the API version string to "1.0",
 * ties each call to the Recording service and its Recording_v1_0 version class, and supplies a
 * default timeout of 10000.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.recording.Recording;

abstract class AbstractRecordingApi extends AbstractApi {
    public AbstractRecordingApi(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected final String version() {
        return "1.0";
    }

    @Override
    protected int timeout() {
        return 10000;
    }

    @Override
    protected final Class<?> serviceClass() {
        return Recording.class;
    }

    @Override
    protected final Class<?> versionServiceClass() {
        return Recording_v1_0.class;
    }
}
