/*
 * Service object for version 1.1 of AvContent, built from a core, an access token and a request
 * listener and passed straight to AbstractVersionService.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_1;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

/**
 * The AvContent_v1_1 is WebAPI service which concerns avcontent.
 */
public class AvContent_v1_1 extends AbstractVersionService {

    /**
     * Constructor
     */
    public AvContent_v1_1(ScalarCore core, String access_token, RequestListener l) {
        super(core, access_token, l);
    }

    @Override
    protected String getVersion() {
        return "1.1";
    }

    @Override
    protected Class<?> getMyClass() {
        return getClass();
    }

    @Override
    protected String getApiPackageName() {
        // getClass() reports the runtime class, so a subclass in another package would yield that
        // package rather than this one.
        return getClass().getPackage().getName();
    }

}
