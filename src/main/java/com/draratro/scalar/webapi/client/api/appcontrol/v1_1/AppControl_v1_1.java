/*
 * Version service for app-control 1.1. It passes the core, URL and listener to
 * AbstractVersionService and reports "1.1", its runtime class, and its own package name, which is
 * the package that holds the 1.1 request classes.
 */
package com.draratro.scalar.webapi.client.api.appcontrol.v1_1;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class AppControl_v1_1 extends AbstractVersionService {

    public AppControl_v1_1(ScalarCore core, String url, RequestListener listener) {
        super(core, url, listener);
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
        return getClass().getPackage().getName();
    }

}
