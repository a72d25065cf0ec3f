/*
 * Fixes the settings shared by the AvContent 1.2 calls in this package: version "1.2", the
 * AvContent service class and the AvContent_v1_2 version class. Those three are final, while the
 * default 10000 timeout may be overridden.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.avcontent.AvContent;

abstract class AbstractAvContentApi extends AbstractApi {
    public AbstractAvContentApi(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected final String version() { return "1.2"; }

    @Override
    protected int timeout() { return 10000; }

    @Override
    protected final Class<?> serviceClass() { return AvContent.class; };

    @Override
    protected final Class<?> versionServiceClass() { return AvContent_v1_2.class; }
}
