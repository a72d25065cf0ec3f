/*
 * Version 1.0 service for the browser APIs, built from a core, a base URL and a listener; it
 * reports its version string, its own runtime class and its package name.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class Browser_v1_0 extends AbstractVersionService {
    public Browser_v1_0(ScalarCore core, String baseUrl, RequestListener listener) {
        super(core, baseUrl, listener);
    }

    @Override
    protected String getVersion() {
        return "1.0";
    }

    @Override
    protected Class<?> getMyClass() {
        return getClass();
    }

    @Override
    protected String getApiPackageName() {
        // Returns this class's package, the same package that holds the v1_0 API classes such as
        // GetTextUrl.
        return getClass().getPackage().getName();
    }
}
