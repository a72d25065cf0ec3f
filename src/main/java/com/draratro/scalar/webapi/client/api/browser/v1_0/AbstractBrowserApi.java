/*
 * Base for the browser 1.0 API calls: it fixes the version string "1.0", the root service Browser
 * and the version service Browser_v1_0, and supplies a default timeout.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.browser.Browser;

abstract class AbstractBrowserApi extends AbstractApi {
    public AbstractBrowserApi(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected final String version() {
        return "1.0";
    }

    @Override
    protected int timeout() {
        // Not final, unlike the other overrides here, so a subclass can give its call a different
        // timeout.
        return 10000;
    }

    @Override
    protected final Class<?> serviceClass() {
        return Browser.class;
    }

    @Override
    protected final Class<?> versionServiceClass() {
        return Browser_v1_0.class;
    }
}
