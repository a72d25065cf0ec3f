package com.draratro.scalar.webapi.client.api.avcontent.v1_1;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.avcontent.AvContent;

/**
 * This class is parent class of AvContent api.
 * You should inherit this class.
 */
abstract class AbstractAvContentApi extends AbstractApi {

    /**
     * Constructor for super class.
     */
    public AbstractAvContentApi(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /* classとversionを設定 */

    /** {@inheritDoc} */
    @Override
    final protected String version() {
        // This is final, so every API in this package sends version 1.1. It must agree with
        // AvContent_v1_1.getVersion().
        return "1.1";
    }

    /** {@inheritDoc} */
    @Override
    protected int timeout() {
        // Unlike version and the service classes, this is not final, so a subclass may override
        // the timeout.
        return 10000;
    }

    /** {@inheritDoc} */
    @Override
    final protected Class<?> serviceClass() {
        return AvContent.class;
    }

    /** {@inheritDoc} */
    @Override
    final protected Class<?> versionServiceClass() {
        // This is final, which ties every API here to AvContent_v1_1.
        return AvContent_v1_1.class;
    }

}
