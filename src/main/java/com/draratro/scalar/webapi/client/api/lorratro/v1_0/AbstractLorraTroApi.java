package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.lorratro.LorraTro;

/**
 * Shared base for the LorraTro 1.0 calls. It fixes the version and service classes for every
 * subclass, but leaves the timeout open.
 */
abstract class AbstractLorraTroApi extends AbstractApi {
    public AbstractLorraTroApi(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected final String version() {
        return "1.0";
    }

    /**
     * Not final so that RequestToNotifyEvent can raise it to 60000 for its long poll.
     */
    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected int timeout() {
        return 10000;
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected final Class<?> serviceClass() {
        return LorraTro.class;
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected final Class<?> versionServiceClass() {
        return LorraTro_v1_0.class;
    }
}
