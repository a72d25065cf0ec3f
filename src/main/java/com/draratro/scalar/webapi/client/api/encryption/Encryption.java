package com.draratro.scalar.webapi.client.api.encryption;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class Encryption
    extends AbstractRootService
{
    public Encryption(String url, RequestListener listener)
    {
        // The service URL is the base URL with "/encryption" appended, so the base should not end
        // with a slash.
        super(url + "/encryption", listener);
    }

    /**
     * Reports this class's own package, so the value changes if the class is moved to another
     * package.
     */
    @Override
    protected String getPackageName()
    {
        // Return the package name as reported by the Java runtime instead of
        // using a hard-coded name.
        return getClass().getPackage().getName();
    }
}
