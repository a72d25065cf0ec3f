/*
 * Binds the version service to "1.2" and reports its own runtime class and package, so any lookup
 * the base class makes by class or package resolves against this package.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class AvContent_v1_2 extends AbstractVersionService {
    public AvContent_v1_2(ScalarCore core, String url, RequestListener listener) {
        super(core, url, listener);
    }

    @Override
    protected String getVersion() { return "1.2"; }

    @Override
    protected Class<?> getMyClass() { return this.getClass(); }

    @Override
    protected String getApiPackageName() {
        // Uses the runtime class, so a subclass declared in another package would report that
        // package instead.
        return this.getClass().getPackage().getName();
    }
}
