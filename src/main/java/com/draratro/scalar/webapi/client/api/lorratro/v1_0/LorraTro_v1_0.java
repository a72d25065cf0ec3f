/*
 * Binds LorraTro version 1.0 to the client core by supplying AbstractVersionService with the
 * version string, the runtime class and the package that holds this version's API classes.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

/**
 * Version service for LorraTro 1.0. getVersion must stay equal to
 * AbstractLorraTroApi.version(), which is also "1.0".
 */
public class LorraTro_v1_0 extends AbstractVersionService {
    public LorraTro_v1_0(ScalarCore core, String version, RequestListener requestListener) {
        super(core, version, requestListener);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractVersionService
    protected String getVersion() {
        return "1.0";
    }

    @Override // com.draratro.scalar.webapi.client.AbstractVersionService
    protected Class<?> getMyClass() {
        return getClass();
    }

    @Override // com.draratro.scalar.webapi.client.AbstractVersionService
    protected String getApiPackageName() {
        // The name comes from the runtime class, so here it is this same v1_0 package, where
        // GetLorraTroServerInfo, SendMessage and the other calls live.
        return getClass().getPackage().getName();
    }
}
