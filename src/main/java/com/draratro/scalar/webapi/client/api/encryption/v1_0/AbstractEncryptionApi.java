/*
 * Base for encryption API calls at version 1.0. It fixes the version string, the service class and
 * the version-service class that the inherited AbstractApi uses, and gives a default timeout.
 */
package com.draratro.scalar.webapi.client.api.encryption.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.encryption.Encryption;

abstract class AbstractEncryptionApi
    extends AbstractApi
{
    public AbstractEncryptionApi(ScalarCore core) throws NoSuchServiceException
    {
        super(core);
    }

    @Override
    final protected String version()
    {
        return "1.0";
    }

    /**
     * This method is not final, so a subclass may return a different timeout, while the others
     * stay fixed for every encryption call.
     */
    @Override
    protected int timeout()
    {
        return 10000;
    }

    @Override
    final protected Class<?> serviceClass()
    {
        return Encryption.class;
    }

    @Override
    final protected Class<?> versionServiceClass()
    {
        return Encryption_v1_0.class;
    }
}
