/*
 * Shared base for the AvContent 1.0 API classes in this package: it fixes the version string and
 * the two service classes, and sets a default timeout that subclasses may override.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.avcontent.AvContent;

/**
 * AvContent API v1.0 用抽象クラス
 */
abstract class AbstractAvContentApi extends AbstractApi {

    public AbstractAvContentApi(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected final String version() {
        return "1.0";
    }

    @Override
    protected int timeout() {
        // This is the default for every AvContent 1.0 call that does not override timeout;
        // GetContentList raises it to 30000.
        return 10000;

    }

    @Override
    protected final Class<?> serviceClass() {
        return AvContent.class;
    }

    @Override
    protected final Class<?> versionServiceClass() {
        return AvContent_v1_0.class;
    }
}
