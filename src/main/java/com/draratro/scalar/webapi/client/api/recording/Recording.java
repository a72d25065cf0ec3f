package com.draratro.scalar.webapi.client.api.recording;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class Recording
    extends AbstractRootService
{
    public Recording(String url, RequestListener listener)
    {
        // Appends "/recording" to the base URL, so the base should not end with a slash.
        super(url + "/recording", listener);
    }

    @Override
    protected String getPackageName()
    {
        // Return the package name as reported by the Java runtime instead of
        // using a hard-coded name.
        return getClass().getPackage().getName();
    }
}
