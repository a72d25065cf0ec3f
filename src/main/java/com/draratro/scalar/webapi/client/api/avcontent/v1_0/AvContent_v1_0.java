/*
 * Version-specific AvContent service object that reports to AbstractVersionService the version
 * "1.0", its own runtime class and that class's package name.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

/**
 * AvContent サービス v1.0 系
 */
public class AvContent_v1_0 extends AbstractVersionService {

    public AvContent_v1_0(final ScalarCore core, final String method, final RequestListener requestListener) {
        super(core, method, requestListener);
    }

    @Override
    protected String getVersion() {
        return "1.0";
    }

    @Override
    protected Class<?> getMyClass() {
        // getClass gives the runtime class, so a subclass would report itself rather than
        // AvContent_v1_0.
        return this.getClass();
    }

    @Override
    protected String getApiPackageName() {
        return this.getClass().getPackage().getName();
    }
}
