/*
 * Base for guide-service API calls at version 1.0. It fixes the version string and the service
 * classes, and sets a default timeout and an auth level of NONE that subclasses may override.
 */
package com.draratro.scalar.webapi.client.api.guide.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.guide.Guide;

abstract class AbstractGuideApi
    extends AbstractApi
{
    public AbstractGuideApi(ScalarCore core) throws NoSuchServiceException
    {
        super(core);
    }

    @Override
    final protected String version()
    {
        return "1.0";
    }

    @Override
    protected int timeout()
    {
        return 10000;
    }

    @Override
    final protected Class<?> serviceClass()
    {
        return Guide.class;
    }

    @Override
    final protected Class<?> versionServiceClass()
    {
        return Guide_v1_0.class;
    }

    /**
     * The auth level is set here, unlike in the encryption base, so guide calls such as
     * getServiceProtocols need not declare it.
     */
    @Override
    protected AuthLevel authLevel()
    {
        return AuthLevel.NONE;
    }
}
