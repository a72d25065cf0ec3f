package com.draratro.scalar.webapi.client.api.encryption.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class Encryption_v1_0
    extends AbstractVersionService
{
    public Encryption_v1_0(ScalarCore core, String url, RequestListener listener)
    {
        super(core, url, listener);
    }

    /**
     * Must stay equal to the version returned by AbstractEncryptionApi.version().
     */
    @Override
    protected String getVersion()
    {
        return "1.0";
    }

    /**
     * Returns the runtime class, so a subclass reports itself rather than Encryption_v1_0.
     */
    @Override
    protected Class<?> getMyClass()
    {
        // Return the class as reported by the Java runtime instead of using a
        // hard-coded class name.
        return getClass();
    }

    /**
     * A subclass placed in another package reports that package instead.
     */
    @Override
    protected String getApiPackageName()
    {
        // Return the package name as reported by the Java runtime instead of
        // using a hard-coded name.
        return getClass().getPackage().getName();
    }
}
